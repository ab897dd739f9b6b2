/*
 * Click handler that stops presenter talking. It reaches the KtvPresenter through the fragment's
 * presenter and its machine, each checked for null. It stops recording, releases and drops the
 * audio capture, and, if this user holds the presenter seat, sends kara::giveUpPresenter.
 */
package app.ui.listeners;

import android.view.View;

import com.obtalin.ktv.KtvLivePresenter;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.fragments.KtvLiveFragment;
import com.obtalin.ktv.sound.KtvMachine;
import com.obtalin.ktv.sound.KtvPresenter;
import com.obtalin.media.BaseAacAudioCapture;

public final class StopTalkingClickListener implements View.OnClickListener {
    public final KtvLiveFragment fragment;

    public StopTalkingClickListener(KtvLiveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        KtvLivePresenter livePresenter = fragment.presenter;
        if (livePresenter != null) {
            KtvMachine machine = livePresenter.machine;
            if (machine != null) {
                KtvPresenter presenter = machine.presenter;
                if (presenter != null) {
                    presenter.stopRecording();
                    BaseAacAudioCapture capture = presenter.audioCapture;
                    if (capture != null) {
                        capture.release();
                        // With the field cleared, StartTalkingTask builds a new capture and
                        // encoder on its next run.
                        presenter.audioCapture = null;
                    }
                    // Recording stops locally for anyone, but only the seat holder sends the
                    // give-up request, which carries no arguments.
                    if (presenter.dataManager.presenterUid == presenter.uid) {
                        KtvProtoController.sendRequest("kara::giveUpPresenter", new String[0]);
                    }
                }
            }
        }
    }
}
