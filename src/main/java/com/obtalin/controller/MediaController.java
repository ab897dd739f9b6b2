/*
 * Keeps a play/pause control, a progress bar scaled 0–1000, position and duration texts and an
 * error text in step with the shared DPlayer. The constructor binds the views, registers
 * forever-observers on the connection's playback-state and metadata LiveData, and starts a
 * progress loop that re-posts itself to the Handler every 100 ms. Both observers call the static
 * updateDisplay and then an empty hook that subclasses can override. Taps and seek gestures go to
 * the connection's transport controls whenever those are available. release() removes both
 * observers and stops the loop; observeForever has no lifecycle owner, so nothing else removes
 * them.
 */
package com.obtalin.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.alravex.dplayer.DPlayer;

import com.taldalio.dplayer.DPlaybackStateExt;
import com.obtalin.R;
import com.obtalin.util.TimeUtil;

/**
 * Play/pause button, progress bar and time texts for the shared {@link DPlayer}.
 * The views follow the player's playback state and metadata; user input is
 * sent through its {@link MediaControllerCompat.TransportControls}.
 */
public class MediaController extends BaseController implements View.OnClickListener, Handler.Callback {

    public final Handler handler;
    public final DPlayer player;
    public View pauseButton;
    public ProgressBar progressBar;
    public TextView positionText;
    public TextView durationText;
    public TextView errorText;

    /**
     * Last nonzero duration in milliseconds taken from metadata. It keeps its old value when
     * metadata reports 0, and refreshProgress and onStopTrackingTouch divide or scale by it.
     */
    public long duration;
    /**
     * Last values pushed to the bar, so setProgressValues only touches the view when a value
     * actually changes.
     */
    public int progress;
    public int bufferedProgress;
    /**
     * While false, refreshProgress stops scheduling its next tick, which ends the 100 ms loop.
     */
    public boolean attached = false;

    public View rootView;
    public Context context;

    /**
     * Starts at the player's default state so refreshProgress can read a buffered position before
     * the first playback update arrives.
     */
    public PlaybackStateCompat playbackState = DPlayer.defaultPlaybackState;

    private static final int MSG_UPDATE_PROGRESS = 1;


    /**
     * Views are bound before observing because LiveData delivers any existing value to a new
     * observer right away, and updateDisplay writes to those views. attached is set before the
     * first refreshProgress so that call schedules the loop.
     */
    public MediaController(Context context, View rootView) {
        this.context = context;
        handler = new Handler(this);
        player = DPlayer.getInstance();
        bindView(rootView);
        player.connection.playbackState.observeForever(playbackObserver);
        player.connection.metadata.observeForever(metadataObserver);
        attached = true;
        refreshProgress();
    }

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
        }

        // Only user drags change the text, and they do not seek. The position is the metadata
        // duration times progress / 1000; for example, 240000 ms at progress 250 shows 60000 ms.
        // Missing or default metadata shows 0.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                MediaMetadataCompat metadata = player.connection.metadata.getValue();
                long position = metadata != null && metadata != DPlayer.defaultMetadata
                        ? metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) * progress / 1000L : 0L;
                TextView positionText = MediaController.this.positionText;
                if (positionText != null) {
                    positionText.setText(TimeUtil.formatDuration(position));
                }
            }
        }

        // The seek happens only when the drag ends and uses the cached duration field. For
        // example, 180000 ms at progress 500 seeks to 90000 ms. If transport controls are null the
        // drag is dropped.
        public void onStopTrackingTouch(SeekBar bar) {
            int progress = bar.getProgress();
            long position = duration * progress / 1000L;

            MediaControllerCompat.TransportControls controls = player.connection.getTransportControls();
            if(controls != null)
                controls.seekTo(position);
        }
    };

    /**
     * The state is stored before updateDisplay so that later progress ticks and onClick use it.
     * Null values are ignored and keep the previous state.
     */
    public final Observer playbackObserver = new Observer() {
        @Override
        public void onChanged(Object playbackState) {
            if (playbackState != null) {
                MediaController.this.playbackState = (PlaybackStateCompat) playbackState;
                MediaMetadataCompat metadata = DPlayer.getInstance().connection.metadata.getValue();

                updateDisplay(MediaController.this, MediaController.this.playbackState, metadata);
                onPlaybackStateChanged(MediaController.this.playbackState);
            }
        }
    };

    /**
     * Metadata alone does not change the stored playback state; the last one seen is reused for
     * the play icon and error text.
     */
    public final Observer metadataObserver = new Observer() {
        @Override
        public void onChanged(Object metadata) {
            if (metadata != null) {
                MediaMetadataCompat metadataCompat = (MediaMetadataCompat) metadata;
                updateDisplay(MediaController.this, MediaController.this.playbackState, metadataCompat);

                onMetadataChanged(metadataCompat);
            }
        }
    };


    /**
     * Static and fed by both observers. A null or zero duration leaves the earlier duration and
     * its text unchanged. A nonzero duration requires durationText to be bound.
     */
    public static void updateDisplay(MediaController mediaController, PlaybackStateCompat playbackState, MediaMetadataCompat mediaMetadata) {
        long duration = 0L;
        if (mediaMetadata != null) {
            duration = mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        }

        if (duration != 0L) {
            mediaController.duration = duration;
            mediaController.durationText.setText(TimeUtil.formatDuration(duration));
        }

        boolean playing = DPlaybackStateExt.isPlaying(playbackState);
        // A true argument means paused, so the play icon shows whenever the state is not playing.
        mediaController.updatePlayIcon(!playing);

        // The error text is shown with the state's message only for STATE_ERROR. It is hidden for
        // every other state and skipped when no such view is bound.
        if (playbackState != null) {
            if (mediaController.errorText != null) {
                int state = playbackState.getState();
                if (state == PlaybackStateCompat.STATE_ERROR){
                    mediaController.errorText.setText(playbackState.getErrorMessage());
                    mediaController.errorText.setVisibility(View.VISIBLE);
                } else {
                    mediaController.errorText.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Both values are scaled to the bar's 0–1000 range with long arithmetic before the int cast.
     * For example, position 90000, buffered 120000 and duration 180000 give 500 and 666. When the
     * duration is not known yet, the bar is zeroed and the position text is left alone.
     */
    public final void refreshProgress() {
        long position = getCurrentPosition();
        long bufferedPos = playbackState.getBufferedPosition();
        long duration = this.duration;

        if (duration > 0L) {
            setProgressValues((int) (position * 1000L / duration),
                    (int) (bufferedPos * 1000L / duration));
            if (positionText != null) {
                positionText.setText(TimeUtil.formatDuration(position));
            }
        } else {
            setProgressValues(0, 0);
        }
        onPositionChanged(position);
        if(attached){
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 100L);
        }
    }

    /**
     * Only MSG_UPDATE_PROGRESS is consumed. Returning false for other codes lets the Handler
     * process them itself.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        switch(msg.what){
            case MSG_UPDATE_PROGRESS:
                refreshProgress();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Clearing attached and removing pending ticks together stops the loop. Without removing the
     * observers, the player singleton would keep this controller and its views reachable.
     */
    public void release(){
        player.connection.playbackState.removeObserver(playbackObserver);
        player.connection.metadata.removeObserver(metadataObserver);

        attached = false;
        handler.removeMessages(MSG_UPDATE_PROGRESS);
    }

    public int getPauseIcon() {
        return R.drawable.pause_btn_bg;
    }

    public int getPlayIcon() {
        return R.drawable.play_btn_bg;
    }

    /**
     * While playing, the position is extrapolated from the last reported one using elapsed
     * realtime, the clock PlaybackStateCompat update times use. For example, position 30000
     * updated 2000 ms ago at speed 1.0 gives 32000.
     */
    public final long getCurrentPosition() {
        PlaybackStateCompat state = playbackState;
        if (state == null) {
            return 0;
        }
        int playState = state.getState();
        long position = state.getPosition();
        // Other states than playing return the stored position as is.
        if (playState == PlaybackStateCompat.STATE_PLAYING) {
            long timeDiff = SystemClock.elapsedRealtime()
                    - state.getLastPositionUpdateTime();
            position += (long)((float)timeDiff * state.getPlaybackSpeed());
        }
        return position;
    }

    /**
     * Subclasses return false to leave the pause button without this click listener.
     */
    public boolean isClickEnabled() {
        return true;
    }

    /**
     * Playing or paused is decided from the last observed state, not by asking the player. Nothing
     * is sent when transport controls are null.
     */
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if(id == R.id.pause) {
            if(DPlaybackStateExt.isPlaying(playbackState)) {
               MediaControllerCompat.TransportControls controls = player.connection.getTransportControls();
               if(controls != null)
                    controls.pause();
            } else {
                MediaControllerCompat.TransportControls controls = player.connection.getTransportControls();
                if(controls != null)
                    controls.play();
            }
        }
    }

    /**
     * Empty hooks for subclasses: the two state hooks run after updateDisplay in each observer,
     * and onPositionChanged runs on every progress tick.
     */
    public void onMetadataChanged(MediaMetadataCompat metadata) {
    }

    public void onPlaybackStateChanged(PlaybackStateCompat state) {
    }

    public void bindView(View rootView) {
        this.rootView = rootView;

        errorText = (TextView) rootView.findViewById(R.id.tv_player_error);
        updatePlayIcon(true);
        setProgressValues(0, 0);
        if (progressBar != null && progressBar instanceof SeekBar) {
            SeekBar seeker = ((SeekBar) progressBar);
            seeker.setOnSeekBarChangeListener(null);
        }

        pauseButton = rootView.findViewById(R.id.pause);
        if (pauseButton != null) {
            // The pause button takes focus whenever it is present in the layout.
            pauseButton.requestFocus();
            if(isClickEnabled()) {
                pauseButton.setOnClickListener(this);
            }
        }

        progressBar = (ProgressBar)rootView.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // The max of 1000 matches the scale used by refreshProgress and both seek callbacks.
            progressBar.setMax(1000);
        }

        durationText = rootView.findViewById(R.id.time);
        positionText = rootView.findViewById(R.id.time_current);
    }

    public void onPositionChanged(long position) {
    }

    /**
     * An ImageView gets its drawable from the overridable icon getters, and a CheckBox is checked
     * while playing. Any other view type is left unchanged.
     */
    public final void updatePlayIcon(boolean paused) {
        if(pauseButton != null) {
            if(pauseButton instanceof ImageView) {
                ((ImageView)pauseButton).setImageResource(paused ? getPlayIcon() : getPauseIcon());
            } else if(pauseButton instanceof CheckBox) {
                ((CheckBox)pauseButton).setChecked(!paused);
            }
        }
    }

    public final void setProgressValues(int positionInDuration, int bufferedPosition) {
        if (progressBar != null) {
            if (progress != positionInDuration) {
                progress = positionInDuration;
                progressBar.setProgress(positionInDuration);
            }

            if (bufferedProgress != bufferedPosition) {
                bufferedProgress = bufferedPosition;
                progressBar.setSecondaryProgress(bufferedPosition);
            }
        }
    }

}
