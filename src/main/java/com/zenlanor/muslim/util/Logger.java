/*
 * Writes log lines under the single Log tag "iMuslim". Where the stack allows, each line is
 * prefixed with the class, method, file and line of the code that called the logging method. The
 * tag argument goes into the message text, not into the Android tag, and the static enabled flag
 * gates all output.
 */
package com.zenlanor.muslim.util;

import android.util.Log;

public final class Logger
{
    private static boolean enabled = true;

    public static void logInfo(String message)
    {
        if (enabled)
        {
            Log.i("iMuslim", buildMessage(null, message));
        }
    }

    public static void logError(String message)
    {
        if (enabled)
        {
            Log.e("iMuslim", buildMessage(null, message));
        }
    }

    public static void logErrorTag(String tag, String message)
    {
        if (enabled)
        {
            Log.e("iMuslim", buildMessage(tag, message));
        }
    }

    public static void logDebugTag(String tag, String message)
    {
        if (enabled)
        {
            Log.d("iMuslim", buildMessage(tag, message));
        }
    }

    public static void logException(String tag, Exception e)
    {
        if (enabled)
        {
            // A null exception message appears in the log as the text "null".
            Log.e("iMuslim", buildMessage(tag, e.getMessage()));
        }
    }

    private static String buildMessage(String tag, String message)
    {
        if (tag == null)
        {
            return "[PLACE] " + getCallerLocation() + "[MESSAGE] " + message + "\n ";
        }
        else
        {
            return "[PLACE] " + getCallerLocation() + "[" + tag + "]" + message;
        }
    }

    private static String getCallerLocation()
    {
        // Frame 0 is this method, frame 1 is buildMessage, frame 2 is the public log method and
        // frame 3 is its caller. The depth is right only when this method is reached through
        // exactly that chain.
        StackTraceElement elements[] = (new Throwable()).getStackTrace();

        if (elements.length <= 3)
        {
            return "";
        }

        return "at " + elements[3].getClassName() + "." + elements[3].getMethodName() + "(" + elements[3].getFileName() + ":" + elements[3].getLineNumber() + ")\n";
    }
}
