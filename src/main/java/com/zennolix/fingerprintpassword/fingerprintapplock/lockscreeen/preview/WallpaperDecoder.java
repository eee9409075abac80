/*
 * Decodes an image behind a content Uri into a Bitmap scaled down toward a target size, using two
 * passes over the data. The first pass reads only the image dimensions, calculateInSampleSize
 * turns them into a power-of-two sample size, and the second pass reopens the Uri and decodes at
 * that sampling. getMaxDecodeSize supplies a bound based on the screen's longer side. Any
 * exception during decoding yields null instead of a bitmap.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.lockscreeen.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.DisplayUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperDecoder
{

    /**
     * Returns null when opening or decoding throws, and may also return null when BitmapFactory
     * cannot decode the data.
     */
    public static Bitmap decodeFromContent(Context context, Uri uri, int maxWidth, int maxHeight)
    {

        InputStream inputStream = null;

        try
        {
            // The Uri is opened twice because the bounds pass consumes this stream.
            inputStream = context.getContentResolver().openInputStream(uri);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Just decode the size, to reduce memory overhead
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            final int sampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
            Log.i("BitmapDecodeUtils", "decodeFromContent sampleSize: " + sampleSize);

            final BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inSampleSize = sampleSize;
            // decode bitmap content
            localOptions.inJustDecodeBounds = false;
            // A fresh stream is needed because the first one was read and closed.
            inputStream = context.getContentResolver().openInputStream(uri);

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, localOptions);

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            return bitmap;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Example with reqWidth and reqHeight of 1920 and a 4000x3000 image: the first loop stops at 1
     * because 1500 < 1920, then totalPixels is 12,000,000 against a cap of 7,372,800, so the
     * second loop doubles once to 2.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        Log.i("BitmapDecodeUtils", "original width: " + width + " height:" + height);
        if (height > reqHeight || width > reqWidth)
        {
            // Calculate the largest sampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((height / 2) / inSampleSize >= reqHeight && (width / 2) / inSampleSize >= reqWidth)
            {
                inSampleSize *= 2;
            }

            // Evaluated left to right as ((width / inSampleSize) * height) / inSampleSize.
            long totalPixels = width / inSampleSize * height / inSampleSize;
            // Allows up to twice the requested area, so an image with a different aspect ratio can
            // keep a little extra detail.
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap)
            {
                inSampleSize *= 2;
                // Each doubling of the sample size divides the pixel count by four.
                totalPixels /= 4;
            }
        }

        return inSampleSize;
    }


    /**
     * Uses the longer screen side, capped at 1920, so a 1080x2340 screen gives 1920 and a 720x1280
     * screen gives 1280.
     */
    public static int getMaxDecodeSize(Context context) {

        final int max = Math.max(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
        return max > 1920 ? 1920 : max;
    }
}
