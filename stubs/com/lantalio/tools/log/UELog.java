// Stand-in for the app platform's user-experience log (tools module): one line a record, appended to
// a file in the app's files dir.
package com.lantalio.tools.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class UELog {
    public static final String FILE_NAME = "uelog.txt";
    private final File mFile;

    public UELog(Context context) {
        mFile = new File(context.getFilesDir(), FILE_NAME);
    }

    /** Seconds since the epoch. */
    public static long getSecond() {
        return System.currentTimeMillis() / 1000;
    }

    public void appendLog(CharSequence record) {
        try (Writer writer = new FileWriter(mFile, true)) {
            writer.append(record).append('\n');
        } catch (IOException e) {
            Log.e("UELog", "append failed", e);
        }
    }
}
