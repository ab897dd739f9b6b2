package com.obtalin.audio;

/**
 * @描述 录制时的线程模式
 */
public enum RecordMode {

    /**
     * Constants' ordinal() values follow this declaration order.
     */
    NORMAL,

    /**
     * 单线程模式
     */
    THREAD_LESS,

    OTHER1

}
