/*
 * PlayOneController calls this when a song ends. It resets the adapter's shared MediaController
 * (play icon, time text and progress) and then the row's own state through
 * LocalSongAdapter.pauseItem. Position, song info and holder are captured at construction.
 */
package com.obtalin.adapter;

import com.database.model.LocalSongInfo;
import com.obtalin.controller.MediaController;
import com.obtalin.controller.PlayOneController;

/**
 * Resets a row's play UI when its song finishes, but only if the finished position matches the row
 * this listener was created for.
 */
public final class LocalSongEndListener implements PlayOneController.OnSongEndListener {
        public final int position;
        public final LocalSongInfo info;
        public final LocalSongAdapter.ViewHolder holder;
        public final LocalSongAdapter adapter;

        public LocalSongEndListener(int position, LocalSongInfo localSongInfo, LocalSongAdapter.ViewHolder holder, LocalSongAdapter adapter) {

            this.adapter = adapter;
            this.position = position;
            this.info = localSongInfo;
            this.holder = holder;
        }

        @Override
        public final void onSongEnd(int position) {
            // Ignores end events for other positions, because the controller outlives individual
            // rows.
            if (position != this.position)
                return;
            MediaController mediaController = adapter.playController;
            // With no controller attached only the row itself is reset.
            if (mediaController != null) {
                mediaController.updatePlayIcon(true);
                if (mediaController.positionText != null) {
                    mediaController.positionText.setText("00:00");
                }
                // Both progress values go to zero so the bar shows empty.
                mediaController.setProgressValues(0, 0);
            }
            // Must run before the publishMode write below; reversed, pauseItem would leave its own
            // state in place.
            LocalSongAdapter.pauseItem(info, holder);
            // Overrides pauseItem's paused state (2) with stopped (0), so the next tap starts the
            // song again instead of resuming.
            info.publishMode = 0;
        }
    }
