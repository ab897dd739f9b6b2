/*
 * Shares one static MediaRecorder and a RecordButton among callers. While recording is true, the
 * handler sends a volume level to the button's listener every 200 ms and re-posts itself. Clearing
 * the flag ends the loop at its next tick. release stops recording, frees the recorder and drops
 * the button.
 */
package com.obtalin.im.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.obtalin.im.widget.RecordButton;
import com.utils.LogUtils;

public class RecorderUtils {

	public static MediaRecorder recorder;
	public static boolean recording;

	public static final Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (recording) {
				RecordButton current = button;
				if (current != null) {
					int db = 1;
					try {
						// getMaxAmplitude returns 0 to 32767, so db runs from 1 to 7. For example,
						// 16384 gives 1 + 7*16384/32768 = 1 + 3 = 4. Any exception leaves db at 1.
						db += 7 * recorder.getMaxAmplitude() / 32768;
					} catch (Exception e) {
					}
					if (current.hasListener()) {
						current.listener.onVolumeChanged(db);
					}
				}
				// Re-posting here keeps the polling going only while recording stays true.
				sendEmptyMessageDelayed(0, 200);
			}
		}
	};

	public static RecordButton button;

	public static void log(String string) {
		LogUtils.logDebug(RecorderUtils.class.getSimpleName(), string);
	}

	public static interface OnDecibelCallBack {
	}

	public static synchronized void release() {
		if (recorder != null) {
			log("release");
			// Stops the recorder before releasing it, so it leaves the recording state first.
			stopRecording();
			recorder.release();
			recorder = null;
			button = null;
		}
	}

	/**
	 * 结束录制
	 */
	public static synchronized void stopRecording() {
		// recording is cleared only when stop() succeeds. A failed stop leaves it true.
		if (recorder != null && recording) {
			log("Record Stop");
			try {
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				recorder.setPreviewDisplay(null);
				recorder.stop();
				recording = false;
			} catch (Exception e) {
				e.printStackTrace();
				log("Stop Faiture : " + e.getMessage());
			}
		}
	}

	public static abstract interface OnRecordTimeOutListener {}
}
