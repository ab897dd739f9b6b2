/*
 * Lists the player's current queue, colours the playing song and scrolls to it once, and switches
 * repeat mode between all and one. onCreate loads colours, mode hints and the title before the
 * view exists. initLazyView registers nowPlayingObserver on the player metadata and
 * listChangeObserver on the adapter, and onLazyViewDestroyed removes both. The two observers share
 * playingSongId and autoScrollPending. Whichever of them fires once both the playing id and the
 * list rows are known performs the single auto-scroll.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.taldalio.dplayer.DMusicServiceConnection;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.model.SongSummary;
import com.obtalin.model.datasource.AsyncConcatenableDataSource;
import com.obtalin.model.datasource.ConcatenatingDataSource;
import com.obtalin.model.datasource.IConcatenableDataSource;
import com.obtalin.util.ResUtils;
import com.utils.LogUtils;

import java.util.List;

public class PlayingSongListFragment extends SimpleListFragment implements View.OnClickListener {
	public TextView primaryTitleView, secondaryTitleView;
	public ImageButton playModeButton;
	public int normalTitleColor, subtitleColor, playingColor;
	/**
	 * 0 means no song is playing or the media id is not numeric.
	 */
	public long playingSongId = 0;
	/**
	 * Becomes false at the first scroll attempt that has both a playing id and loaded rows.
	 */
	public boolean autoScrollPending = true;
	public String title;
	/**
	 * Index 0 is the hint for repeat-all, and index 1 is the hint for any other mode.
	 */
	public String[] modeHints;

	public final Observer<MediaMetadataCompat> nowPlayingObserver = new Observer<MediaMetadataCompat>() {
		@Override
		public final void onChanged(MediaMetadataCompat mediaMetadataCompat) {
			// This local shadows the field and stays 0 for null metadata, the player's default
			// metadata or a non-numeric media id.
			long playingSongId = 0;
			if (mediaMetadataCompat != null && mediaMetadataCompat != DPlayer.defaultMetadata) {
				final String mediaId = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
				try {
					playingSongId = Long.parseLong(mediaId);
				} catch (Exception ignored) {}
			}
			// The list is redrawn only when the id changes, because rebinding is what moves the
			// playing colour to the new row.
			if (playingSongId != PlayingSongListFragment.this.playingSongId) {
				PlayingSongListFragment.this.playingSongId = playingSongId;
				if (dataAdapter != null) {
					dataAdapter.notifyDataSetChanged();
				}
			}
			// Metadata can arrive before the list has loaded, so this call may do nothing and
			// leave the scroll to listChangeObserver.
			if (autoScrollPending) {
				scrollToPlayingSong(PlayingSongListFragment.this);
			}
		}
	};

	public final RecyclerView.AdapterDataObserver listChangeObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public final void onChanged() {
			LogUtils.logPrint("PlayingSongListFragment", "onChanged");
			// Covers the case where the queue loads after the playing id is already known.
			if (autoScrollPending) {
				scrollToPlayingSong(PlayingSongListFragment.this);
			}
		}
	};

	// Scrolls so that the playing song is shown with up to two songs above it.
	public static void scrollToPlayingSong(PlayingSongListFragment fragment) {
		// When the id or the rows are missing, autoScrollPending stays true so a later callback
		// can retry.
		if (fragment.playingSongId > 0 && fragment.dataAdapter.getDataCount() > 0) {
			// Cleared before the search, so the auto-scroll is given up even if the playing song
			// is not in the list.
			fragment.autoScrollPending = false;
			final String playSongString = String.valueOf(fragment.playingSongId);
			int position = -1;
			for (int i = 0, size = fragment.dataAdapter.dataList.size(); i < size; i++) {
				// Ids are compared as strings, so "42" matches only a media id that is exactly
				// "42".
				if (TextUtils.equals(playSongString, ((MediaDescriptionCompat) fragment.dataAdapter.dataList.get(i)).getMediaId())){
					position = i;
					break;
				}
			}
			if (position != -1) {
				// Example: a playing song at index 5 scrolls to 3, which leaves rows 3 and 4 above
				// it; at index 1 it stays 1, with only row 0 above.
				if (position > 2) {
					position -= 2;
				}
				final LinearLayoutManager layoutManager = (LinearLayoutManager) fragment.controller.recyclerView.getLayoutManager();
				if (layoutManager != null) {
					// An offset of 0 puts the chosen row at the top edge of the list.
					layoutManager.scrollToPositionWithOffset(position, 0);
				}
			}
		}
	}

	@Override
	public final void onLazyViewDestroyed() {
		// observeForever is not tied to a lifecycle, so without removing it the observer would
		// keep the fragment alive and keep firing after the view is destroyed.
		dataAdapter.unregisterAdapterDataObserver(listChangeObserver);
		DPlayer.getInstance().connection.metadata.removeObserver(nowPlayingObserver);
		super.onLazyViewDestroyed();
	}

	@Override
	public final void initLazyView(View contentView, @Nullable Bundle savedInstanceState) {
		super.initLazyView(contentView, savedInstanceState);
		primaryTitleView = contentView.findViewById(R.id.tv_primary_title);
		secondaryTitleView = contentView.findViewById(R.id.tv_secondary_title);
		playModeButton = contentView.findViewById(R.id.img_play_mode);
		primaryTitleView.setText(title);
		final DMusicServiceConnection connection = DPlayer.getInstance().connection;
		// -1 is used when the service is not connected; updateRepeatModeUi treats it as "not
		// repeat-all" and shows the single-repeat state.
		updateRepeatModeUi(connection.ensureConnected() ? connection.mediaController.getRepeatMode() : -1);
		playModeButton.setOnClickListener(this);
		DPlayer.getInstance().connection.metadata.observeForever(nowPlayingObserver);
		dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
			@Override
			public final void onItemClick(View view, int position) {
				final MediaDescriptionCompat item = (MediaDescriptionCompat) dataAdapter.getItem(position);
				// Tapping the song that is already playing does nothing.
				if (item != null && !TextUtils.equals(item.getMediaId(), String.valueOf(playingSongId))) {
					final String mediaId = item.getMediaId();
					long songId = 0;
					try {
						songId = Long.parseLong(mediaId);
					} catch (Exception ignored) {}
					// Zero and non-numeric media ids are ignored.
					if (songId > 0) {
						final MediaControllerCompat.TransportControls transportControls = DPlayer.getInstance().connection.getTransportControls();
						if (transportControls != null) {
							final Bundle bundle = new Bundle();
							// The extras ask the player to start the chosen song at position 0.
							bundle.putLong("seekTo", 0L);
							transportControls.playFromMediaId(String.valueOf(songId), bundle);
						}
					}
				}
			}
		};
		dataAdapter.registerAdapterDataObserver(listChangeObserver);
	}

	@Override
	public final int getItemLayout(int viewType) {
		return R.layout.item_home_recommend;
	}

	@Override
	public final int getLayoutRes() {
		return R.layout.fragment_playing_songlist;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.img_play_mode) {
			final DMusicServiceConnection connection = DPlayer.getInstance().connection;
			// Repeat-all switches to repeat-one, and every other value, including -1 when
			// disconnected, switches to repeat-all.
			final int repeatMode = connection.ensureConnected() ? connection.mediaController.getRepeatMode() : -1;
			if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) {
				final MediaControllerCompat.TransportControls transportControls = DPlayer.getInstance().connection.getTransportControls();
				if (transportControls != null) {
					transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
				}
				// The UI updates at once, even when transportControls is null and no command is
				// sent.
				updateRepeatModeUi(PlaybackStateCompat.REPEAT_MODE_ONE);
			} else {
				final MediaControllerCompat.TransportControls transportControls = DPlayer.getInstance().connection.getTransportControls();
				if (transportControls != null) {
					transportControls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
				}
				updateRepeatModeUi(PlaybackStateCompat.REPEAT_MODE_ALL);
			}
		}
	}

	public final void updateRepeatModeUi(int repeatMode) {
		if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) {
			// Expects modeHints to hold at least two entries.
			secondaryTitleView.setText(modeHints[0]);
			playModeButton.setImageResource(R.drawable.dlg_home_recommend_list_icon_loop);
		} else {
			secondaryTitleView.setText(modeHints[1]);
			playModeButton.setImageResource(R.drawable.dlg_home_recommend_list_icon_single);
		}
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		normalTitleColor = ResUtils.getColor(R.color.dm_color_text_black);
		subtitleColor = ResUtils.getColor(R.color.defined_light_black);
		playingColor = ResUtils.getColor(R.color.red);
		modeHints = getResources().getStringArray(R.array.song_mode_hint_array);
		Bundle arguments = getArguments();
		if (arguments != null) {
			title = arguments.getString("P_TITLE");
		}
	}

	@Override
	public final void bindItem(BaseRecyclerAdapter.Holder holder, Object dataObject, int position, int viewType) {
		final MediaDescriptionCompat item = (MediaDescriptionCompat) dataObject;
		TextView songNameView = (TextView) holder.findView(R.id.tv_song_name);
		TextView singerView = (TextView) holder.findView(R.id.tv_singer);
		TextView playListensView = (TextView) holder.findView(R.id.tv_listens);
		songNameView.setText(item.getTitle());
		singerView.setText(item.getSubtitle());
		final Bundle extras = item.getExtras();
		final String mediaId = item.getMediaId();
		long songId = 0;
		try {
			songId = Long.parseLong(mediaId);
		} catch (Exception ignored) {}
		// The listen count comes from a SongSummary parcelable in the item extras; "0" is shown
		// when there are no extras or no summary.
		final SongSummary songSummary = extras == null ? null : (SongSummary) extras.getParcelable("SongSummary");
		if (songSummary == null) {
			playListensView.setText("0");
		} else {
			playListensView.setText(String.valueOf(songSummary.listenCount));
		}
		// The playing row shows both texts in playingColor; other rows show the title and singer
		// in their own normal colours.
		if (playingSongId == songId) {
			singerView.setTextColor(playingColor);
			songNameView.setTextColor(playingColor);
		} else {
			singerView.setTextColor(subtitleColor);
			songNameView.setTextColor(normalTitleColor);
		}
	}

	@Override
	public final IAsyncDataSource<List<MediaDescriptionCompat>> createDataSource() {
		// The source page size and the concatenating page size are both 15.
		final AsyncConcatenableDataSource playingSongDataSource = new PlayingSongDataSource(15);
		// new Handler() binds to the Looper of the thread that calls createDataSource.
		playingSongDataSource.handler = new Handler();
		// A single-element source array, so the concatenating source pages through the play queue
		// alone.
		IConcatenableDataSource[] sources = new IConcatenableDataSource[1];
		sources[0] = playingSongDataSource;
		final ConcatenatingDataSource concatenatingDataSource = new ConcatenatingDataSource<MediaDescriptionCompat>(15);
		concatenatingDataSource.sources = sources;
		return concatenatingDataSource;
	}
}
