package org.teltevik.wmcsermon.util;

import android.util.Base64;

/**
 * Base64 text of binary data (no line breaks), as PwdEncrypter stores it.
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
