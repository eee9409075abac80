package com.airbnb.lottie.d;

import android.util.JsonReader;
import android.util.Log;

import com.airbnb.lottie.c.a.h;
import com.airbnb.lottie.c.b.g;
import com.airbnb.lottie.e_2;

import java.io.IOException;

class v {
  static g a(
      JsonReader reader, e_2 composition) throws IOException {
    // Any key missing from the object leaves its field null, and that null is passed to the
    // constructor as is.
    g.a_2 mode = null;
    h path = null;
    com.airbnb.lottie.c.a.d_2 opacity = null;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "mode":
          String modeName = reader.nextString();
          switch (modeName) {
            case "a":
              mode = g.a_2.MaskModeAdd;
              break;
            case "s":
              mode = g.a_2.MaskModeSubtract;
              break;
            case "i":
              mode = g.a_2.MaskModeIntersect;
              break;
            // An unknown mode code logs a warning and falls back to Add, so the parse does not
            // fail.
            default:
              Log.w("LOTTIE", "Unknown mask mode " + modeName + ". Defaulting to Add.");
              mode = g.a_2.MaskModeAdd;
          }
          break;
        case "pt":
          path = d_2.e(reader, composition);
          break;
        case "o":
          opacity = d_2.b(reader, composition);
          break;
        // Unknown keys are skipped so the reader moves on to the next name.
        default:
          reader.skipValue();
      }
    }
    reader.endObject();

    return new g(mode, path, opacity);
  }
}
