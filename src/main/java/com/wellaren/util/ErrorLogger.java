/*
 * Logs an exception at error level under the tag Forum, with its stack trace.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception exception) {
        Log.e("Forum", exception.toString(), exception);
    }
}
