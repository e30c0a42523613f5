/*
 * Logging front end that sends tagged messages to Logcat at a priority chosen by level and, when
 * fileLogEnabled is set, also appends them to a per-day text file through FileUtil.writeFile. The
 * public switches enabled and fileLogEnabled are read on every call and act independently, so file
 * logging still happens with Logcat output off.
 */
package com.midera.tqlpencomm.b;

import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil
{
    private static String TAG = "BLELogUtil";
    public static Boolean enabled = true;
    public static Boolean fileLogEnabled = false;
    private static char level = 'v';
    public static String logDir = Environment.getExternalStorageDirectory() + "";
    private static String LOG_FILE_NAME = "log.txt";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);


    public static void error(String tag, String msg)
    {
        log(tag, msg, 'e');
    }

    public static void debug(String tag, String msg)
    {
        log(tag, msg, 'd');
    }

    public static void info(String tag, String msg)
    {
        log(tag, msg, 'i');
    }

    private static void log(String tag, String msg, char lvl)
    {
        if (enabled)
        {
            // Level 'v' lets every priority through. Any call not matched by a branch, such as a
            // debug message while level is 'e', still goes out at verbose.
            if ('e' == lvl && ('e' == level || 'v' == level))
            {
                Log.e(tag, msg);
            }
            else if ('w' == lvl && ('w' == level || 'v' == level))
            {
                Log.w(tag, msg);
            }
            else if ('d' == lvl && ('d' == level || 'v' == level))
            {
                Log.d(tag, msg);
            }
            else if ('i' == lvl && ('d' == level || 'v' == level))
            {
                Log.i(tag, msg);
            }
            else
            {
                Log.v(tag, msg);
            }

        }
        if (fileLogEnabled)
        {
            writeToFile(lvl + "", tag, msg);
        }
    }

    private static void writeToFile(String level, String tag, String msg)
    {
        Date d = new Date();
        // Fields are separated by four spaces: timestamp, level letter, tag, message. The file
        // name is the yyyy-MM-dd date followed by log.txt, so a new file starts each day.
        String text = timeFormat.format(d) + "    " + level + "    " + tag + "    " + msg + "\n";
        try
        {
            FileUtil.writeFile(logDir + "/" + dateFormat.format(d) + LOG_FILE_NAME, text, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
