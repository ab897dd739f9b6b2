// Stand-in for Tencent Mars xlog Xlog: not served, and the real one needs libmarsxlog.so.
// It keeps a plain-text log file per day in the log folder the caller names and drops files older than the max alive time.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements ILog {
    private long maxAliveSeconds = 10 * 24 * 60 * 60;
    private Writer writer;

    public void setMaxAliveTime(long logInstancePtr, long aliveSeconds) {
        maxAliveSeconds = aliveSeconds;
    }

    public void setConsoleLogOpen(long logInstancePtr, boolean isOpen) {
    }

    public synchronized void appenderOpen(String cacheDir, String logDir) {
        File dir = new File(logDir);
        dir.mkdirs();
        File[] old = dir.listFiles();
        long oldest = System.currentTimeMillis() - maxAliveSeconds * 1000;
        if (old != null) {
            for (File f : old) {
                if (f.getName().endsWith(".xlog") && f.lastModified() < oldest) {
                    f.delete();
                }
            }
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try {
            writer = new FileWriter(new File(dir, "app_" + day + ".xlog"), true);
            writer.write(now + " appender open, cache " + cacheDir + "\n");
        } catch (IOException e) {
            writer = null;
        }
    }

    @Override
    public synchronized void appenderFlush(long logInstancePtr, boolean isSync) {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }
}
