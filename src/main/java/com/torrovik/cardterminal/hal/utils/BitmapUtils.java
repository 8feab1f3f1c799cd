/*
 * Turns a Base64 string into an Android Bitmap, returning null when the input is null, fails to
 * decode or decodes to no bytes.
 */
package com.torrovik.cardterminal.hal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import app.log.Logger;

public class BitmapUtils
{
    private static final String TAG = BitmapUtils.class.getName();

    public static Bitmap initFromBase64(String base64)
    {
        byte[] x = null;

        if (base64 == null) 
        {
        	return null;
        }
        
        try
        {
            x = Base64.decode(base64, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            // A malformed string is only logged; x stays null and the method returns null below.
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }

        if ((x == null) || (x.length == 0))
        {
            return null;
        }
        else
        {
            // BitmapFactory returns null when the bytes are not a recognised image.
            return BitmapFactory.decodeByteArray(x, 0, x.length);
        }
    }
}
