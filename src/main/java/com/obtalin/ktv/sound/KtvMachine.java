/*
 * Assembles the local singing pipeline. The constructor links a microphone back to this machine,
 * builds a sound player that plays queued room voices, and builds a presenter. startSinging
 * connects a music decoder, a voice recorder, two piped streams and a KtvSoundHandler with its
 * send thread, using the microphone as the sink for their output. stopSinging announces the stop
 * and powers the microphone off. Playback progress flows from the music player to the microphone,
 * then to onProgress here, and on to the live presenter when one is set.
 */
package com.obtalin.ktv.sound;

import com.obtalin.audio.AudioRecorder4;
import com.obtalin.audio.IMusicPlayer;
import com.obtalin.audio.MusicPlayer;
import com.obtalin.event.KtvSound;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.beans.UserVoice;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.model.SongInfo;

import de.greenrobot.event.EventBus;

import java.io.File;

public class KtvMachine implements IMusicPlayer.OnProgressListener {
    public final KtvDataManager dataManager;
    public final KtvMicroPhone microPhone;
    public KtvSoundPlayer soundPlayer;
    public KtvLivePresenter livePresenter;
    public KtvPresenter presenter;
    
    public KtvMachine() {
    	dataManager = KtvDataManager.instance;
    	microPhone = new KtvMicroPhone();
    	microPhone.machine = this;
    	soundPlayer = new KtvSoundPlayer(new KtvSoundPlayer.ISoundProvider() {

			@Override
			public void recycleVoice(UserVoice voice) {
				dataManager.recycleVoice(voice);
			}

			@Override
			public UserVoice nextVoice() {
				// Locks the shared queue, so code that fills it must lock the same object for the
				// size check and flag to agree.
				synchronized (dataManager.voiceQueue) {
					if (dataManager.voiceBuffering) {
						// hold playback until enough packets are buffered
						if (dataManager.voiceQueue.size() < 25) {
							return null;
						}
						dataManager.voiceBuffering = false;
					}
					return dataManager.voiceQueue.pollFirst();
				}
			}
    		
    	});
    	soundPlayer.machine = this;
    	presenter = new KtvPresenter();
    }

    /**
     * Our turn on the mic: the song's accompaniment and the recorded voice are mixed by a
     * KtvSoundHandler, which sends the result to the room.
     */
    public void startSinging(SongInfo song) {
        EventBus.getDefault().post(new KtvSound.KtvStartOrStopSing(true));
        KtvMicroPhone mic = microPhone;
        // The streams must exist before the handler is built, because its constructor takes them.
        mic.voiceStream = new PipedStreamer(4096);
        mic.musicStream = new PipedStreamer(4096);
        mic.voiceStream.enabled = true;
        // Both streams are enabled and both off flags cleared, so the microphone starts out
        // treating music and voice as live.
        mic.musicStream.enabled = true;
        mic.musicOff = false;
        mic.voiceOff = false;
        KtvSoundHandler handler = new KtvSoundHandler(mic.voiceStream, mic.musicStream);
        handler.songId = song.id;
        handler.running = true;
        handler.sendThread = handler.new SendThread();
        mic.soundHandler = handler;
        // The mixing loop and the sending loop run on two separate threads. Each keeps going until
        // powerOff clears its running flag.
        new Thread(handler, "KtvSoundHandler").start();
        new Thread(handler.sendThread, "KtvSoundSend").start();
        MusicPlayer player = new MusicPlayer();
        player.outputListener = mic;
        // The microphone receives the decoded music, the progress ticks and the finish signal.
        player.progressListener = mic;
        player.setFinishListener(mic);
        String music = DownloadMgr.getChosenMusicPath(song.music);
        // an empty or missing file (the a cappella turn's qc.mp3) is no backing track
        if (music != null && new File(music).length() == 0) {
            music = null;
        }
        player.prepare(music, null, null, false, false);
        player.startDecodeThreads();
        mic.musicPlayer = player;
        handler.musicPlayer = player;
        AudioRecorder4 recorder = new AudioRecorder4(true);
        recorder.voiceOutputListener = mic;
        recorder.recordStopListener = mic;
        recorder.prepare(null);
        recorder.musicPlayer = player;
        // The recorder and the player each hold the other. The handler also holds both, so it can
        // use them while it mixes.
        player.recorder = recorder;
        // without accompaniment the voice goes out at once; with it, the music's first marker starts it
        recorder.directOutput = music == null;
        mic.audioRecorder = recorder;
        handler.recorder = recorder;
        recorder.start3();
    }

    public void stopSinging() {
    	EventBus.getDefault().post(new KtvSound.KtvStartOrStopSing(false));
    	// The stop event is posted before the equipment is shut down.
    	microPhone.powerOff();
    }

	@Override
	public void onProgress(int totalTime, int currentTime) {
		if(livePresenter != null) {
			livePresenter.onProgress(totalTime, currentTime);
		}
	}
}
