/*
 * Handles room voice for this user. AAC frames from the capture arrive in onAudioData, are copied
 * into pooled buffers and are sent asynchronously with IMProto. A separate sound player plays
 * other users' voices from dataManager.userVoices, waiting for 25 packets while
 * presenterVoiceBuffering is set. stopRecording halts capture and encoding.
 */
package com.obtalin.ktv.sound;

import com.obtalin.im.IMProto;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.beans.UserVoice;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.media.BaseAacAudioCapture;
import com.obtalin.media.DirectAacAudioCapture;

public class KtvPresenter implements BaseAacAudioCapture.OnAacAudioListener {
	public DirectAacAudioCapture audioCapture;
	public boolean recording = false;
	public ByteArrayPool bufferPool;
	public KtvSoundPlayer soundPlayer;
	public int voiceSeq = 0;
	public final KtvProtoController controller;
	public final KtvDataManager dataManager;
	public final int uid;
	
	public KtvPresenter() {
		controller = KtvProtoController.instance;
		dataManager = KtvDataManager.instance;
		// The uid is read once at construction and is not refreshed later.
		uid = UserInfoManager.getInstance().myUid;
		bufferPool = new ByteArrayPool();
		soundPlayer = new KtvSoundPlayer(new KtvSoundPlayer.ISoundProvider() {

			@Override
			public void recycleVoice(UserVoice voice) {
				dataManager.recycleVoice(voice);
			}

			@Override
			public UserVoice nextVoice() {
				synchronized (dataManager.userVoices) {
					if (dataManager.presenterVoiceBuffering) {
						// hold playback until enough packets are buffered
						if (dataManager.userVoices.size() < 25) {
							return null;
						}
						dataManager.presenterVoiceBuffering = false;
					}
					return dataManager.userVoices.pollFirst();
				}
			}
			
		});
	}
	
	@Override
	public void onAudioData(int len, byte[] data) {
		if(bufferPool != null) {
            // The pool returns an array of at least len bytes (256 or more), and only the first
            // len bytes are filled. The pool is passed along with the buffer.
            byte[] buff = bufferPool.obtain(len);
			System.arraycopy(data, 0, buff, 0, len);
			// The header holds the byte count; for len 300 it is {"count":300}.
			IMProto.sendKtvVoiceAsync(1, 0, "{\"count\":"+len+"}", buff, len, bufferPool);
		}
	}

	
	public void stopRecording() {
		// The recording flag makes repeat calls no-ops. The steps run in a fixed order: clear the
		// encoding flag, stop the input, then pause the encoder if there is one.
		if(recording) {
			recording = false;
			if(audioCapture != null) {
                audioCapture.encoding = false;
                audioCapture.input.stopRecord();
                if (audioCapture.encoder != null) {
                    audioCapture.encoder.pauseEncode();
                }
			}
		}
	}


}
