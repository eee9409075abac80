// Stand-in for the vendor SDK's init (com.a.b.RxApp): it only logs the init; nothing is loaded or sent.
package com.a.b;

import android.content.Context;
import android.util.Log;

public class RxApp {
    public static void initialize(Context context) {
        Log.i("RxApp", "initialize " + context.getPackageName());
    }
}
