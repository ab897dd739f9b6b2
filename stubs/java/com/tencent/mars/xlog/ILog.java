// Stand-in for Tencent Mars xlog ILog: not served, and the real one needs libmarsxlog.so.
package com.tencent.mars.xlog;

public interface ILog {
    void appenderFlush(long logInstancePtr, boolean isSync);
}
