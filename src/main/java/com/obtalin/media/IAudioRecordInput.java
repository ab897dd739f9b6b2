/*
 * Marker interface for microphone inputs, with an empty nested Listener marker.
 */
package com.obtalin.media;

/**
 * 原始输入(麦克风)
 */
public interface IAudioRecordInput {

    interface Listener {

    }
}
