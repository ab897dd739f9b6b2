/*
 * Starts or stops presenter talking, run after the record permission check. If the mic is on and
 * the presenter is singing, recording stops. Otherwise, for the user holding the presenter seat,
 * it first builds a DirectAacAudioCapture if none exists. That capture is wired to a
 * DirectAudioRecordInput (44.1 kHz stereo 16-bit PCM) and to an AacAudioEncoder on its own
 * HandlerThread. The task then marks recording, starts the encoder and starts the record thread.
 * On every path the fragment's mic button is refreshed at the end.
 */
package app.ui.listeners;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.HandlerThread;

import aac.EncodeBuffer;
import aac.EncodeTask;

import com.obtalin.AudioSourceManager;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.sound.KtvMachine;
import com.obtalin.ktv.sound.KtvPresenter;
import com.obtalin.media.AacAudioEncoder;
import com.obtalin.media.DirectAacAudioCapture;
import com.obtalin.media.DirectAudioRecordInput;
import com.obtalin.media.MediaData;
import com.obtalin.media.MediaEncoder;
import com.obtalin.video.AacEncoder;
import com.utils.LogUtils;

public final class StartTalkingTask implements Runnable {
    public final KtvLiveFragment fragment;

    public StartTalkingTask(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        KtvLiveFragment lf = fragment;
        // When the mic is off, nothing below runs except the button refresh at the end.
        if (lf.isPresenterMicOn()) {
            // While singing, this run stops recording instead of starting it.
            if (lf.presenter.isSinging()) {
                KtvMachine machine = lf.presenter.machine;
                if (machine != null) {
                    KtvPresenter presenter = machine.presenter;
                    if (presenter != null)
                        presenter.stopRecording();
                }
            } else {
                KtvMachine machine = lf.presenter.machine;
                if (machine != null) {
                    KtvPresenter presenter = machine.presenter;
                    if (presenter != null) {
                        int presenterUid = presenter.dataManager.presenterUid;
                        // Only the user whose uid matches the presenter seat may start; anyone
                        // else only gets a warning logged.
                        if (presenterUid == presenter.uid) {
                            // Already recording: nothing is rebuilt or restarted, so a second run
                            // never starts a second encoder or record thread.
                            if (!presenter.recording) {
                                // Built only when absent. StopTalkingClickListener releases the
                                // capture and sets it to null, so the next start builds a fresh
                                // one.
                                if (presenter.audioCapture == null) {
                                    DirectAacAudioCapture capture = new DirectAacAudioCapture();
                                    // Encoding starts off and is switched on below, after the
                                    // encoder start has been requested.
                                    capture.encoding = false;
                                    DirectAudioRecordInput input = new DirectAudioRecordInput();
                                    input.buffer = new byte[4096];
                                    capture.input = input;
                                    // Input and capture refer to each other, and the presenter
                                    // becomes the capture's listener.
                                    input.aacCapture = capture;
                                    presenter.audioCapture = capture;
                                    capture.listener = presenter;
                                    // A record already present means this input was opened before,
                                    // so it is left as it is and no encoder is built.
                                    if (input.record != null) {
                                        LogUtils.warn("cr.media", "open() called twice without a close()");
                                    } else {
                                        input.channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                                        input.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                                        // getMinBufferSize returns a negative error code when
                                        // these parameters are unsupported or the query fails;
                                        // then no record and no encoder are created.
                                        int minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                                        if (minBufferSize < 0) {
                                            LogUtils.error("cr.media", "getMinBufferSize error: %d", minBufferSize);
                                        } else {
                                            // Example: a minimum of 3528 bytes gives 4096, while a
                                            // minimum of 14144 is used as is.
                                            input.bufferSize = Math.max(4096, minBufferSize);
                                            // A failed createRecord is logged and leaves
                                            // capture.encoder null, so the encoder start further
                                            // down is skipped.
                                            if (!input.createRecord(AudioSourceManager.getInstance().getAudioInputSource(), input.channelConfig, input.audioFormat, input.bufferSize)) {
                                                LogUtils.warn("cr.media", "AudioRecord failed");
                                            } else if (capture.encoder == null) {
                                                AacAudioEncoder encoder = new AacAudioEncoder();
                                                encoder.stateLock = new Object();
                                                encoder.capture = capture;
                                                HandlerThread thread = new HandlerThread("AacAudioEncoder");
                                                encoder.thread = thread;
                                                // The thread is started before getLooper is called,
                                                // so the handler can bind to that thread's looper.
                                                thread.start();
                                                encoder.handler = encoder.new EncoderHandler(encoder, thread.getLooper());
                                                // startEncode below proceeds only from state 0 or 2,
                                                // so a new encoder can be started.
                                                encoder.state = 0;
                                                encoder.pool = new EncodeTask(encoder);
                                                encoder.skipToggle = true;
                                                encoder.pendingCount = 0;
                                                encoder.countLock = new Object();
                                                encoder.tempData = new MediaData();
                                                encoder.outputData = null;
                                                encoder.channelCount = 2;
                                                encoder.frameBuffer = new byte[2048];
                                                encoder.encodedBuffer = new byte[2048];
                                                (encoder.outputData = new MediaData()).data = new byte[4096];
                                                encoder.bufferPool = new EncodeBuffer();
                                                // 44.1 kHz, 64 kbps, 2 channels
                                                encoder.encoder = new AacEncoder(44100, 64000, 2);
                                                capture.encoder = encoder;
                                            }
                                        }
                                    }
                                }
                                // Set even when the record or encoder could not be created above,
                                // so recording reads true whenever the seat holder reaches this
                                // point.
                                presenter.recording = true;
                                DirectAacAudioCapture capture = presenter.audioCapture;
                                // encoder is null when the record could not be opened; the start
                                // request is then skipped, but the capture is still flagged as
                                // encoding.
                                MediaEncoder encoder = capture.encoder;
                                if (encoder != null) {
                                    Object lock = encoder.stateLock;
                                    // The state is read and changed under stateLock, so two starts
                                    // cannot both pass the check.
                                    synchronized (lock) {
                                        int state = encoder.state;
                                        // Any state other than 0 or 2 is logged and left as it is,
                                        // so a second start never posts a second message.
                                        if (state != 0 && state != 2) {
                                            LogUtils.warn("MediaEncoder", "startEncode error state:%d", state);
                                        } else {
                                            encoder.state = 1;
                                            // Message 0 goes to the encoder's HandlerThread, so
                                            // encoding begins there and not on the calling thread.
                                            encoder.handler.obtainMessage(0).sendToTarget();
                                        }
                                    }
                                }
                                capture.encoding = true;
                                DirectAudioRecordInput input = capture.input;
                                // Without a record no thread is started, and an existing thread
                                // keeps running with no second one made.
                                if (input.record == null) {
                                    LogUtils.warn("cr.media", "start() called before open().");
                                } else if (input.recordThread == null) {
                                    (input.recordThread = input.new RecordThread()).start();
                                }
                            }
                        } else {
                            LogUtils.warn("KtvPresenter", "unable to startTalking, presenterUid:%d,myUid:%d", presenterUid, presenter.uid);
                        }
                    }
                }
            }
        }
        // Runs on every path, including a mic that is off and a start that was refused.
        lf.updatePresenterMicButton();
    }
}
