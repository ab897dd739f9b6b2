/*
 * Screen for sharing a song to the feed with an optional description of up to 140 characters.
 * initContent reads a SongSummary from the "info" extra, fills the song card and registers with
 * SongDataMgr under type 4051, and releaseData removes that registration. Tapping the right
 * action-bar button runs onUpload, which URL-encodes the text and calls shareDynamic. onDataLoaded
 * then shows a toast and finishes, while onError hides the loading view and allows another try.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.R;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.ShareInfo;
import com.obtalin.model.SongSummary;
import com.obtalin.util.TimeUtil;
import com.obtalin.util.TipHelper;

import runnables.AutoRefreshRunnable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ShareActivity extends BaseActivity implements SongDataMgr.OnLoadDataListener, View.OnClickListener {
    public static final int ZERO;
    public TextView timeView;
    public View loadingView;
    public EditText descEdit = null;
    public SongSummary songSummary;
    public TextView limitTipsView = null;

    static {
        ZERO = 0;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_share);
        SongDataMgr.getInstance().addListener(this, 4051);
        Parcelable params = getIntent().getParcelableExtra("info");
        // A ShareInfo extra closes the screen at once; any other value is cast to SongSummary and
        // used below.
        if (params instanceof ShareInfo) {
            finish();
            return;
        }
        songSummary = (SongSummary) params;
        ((TextView) findViewById(R.id.action_title)).setText(R.string.share_to_feed);
        TextView shareBtn = (TextView) findViewById(R.id.action_right);
        shareBtn.setText(R.string.share);
        shareBtn.setOnClickListener(this);
        shareBtn.setVisibility(View.VISIBLE);
        descEdit = (EditText) findViewById(R.id.share_et_desc);
        descEdit.setHint(getString(R.string.share_song_tips, songSummary.singerNick, songSummary.songName));
        descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        descEdit.addTextChangedListener(new DescTextWatcher(this, 1));
        limitTipsView = findViewById(R.id.tv_limit_tips);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        ((TextView) loadingView.findViewById(R.id.title)).setText(R.string.sharing);

        timeView = (TextView) findViewById(R.id.work_song_item_time);
        timeView.setTextSize(10);
        // length is in seconds. Example: 3725 gives 1 hour, 2 minutes and 5 seconds and prints
        // 1:02:05; 185 has no hours and prints 03:05.
        int time = this.songSummary.length;
        int second = time % 60;
        int minute = (time / 60) % 60;
        int houre = time / 3600;
        // TimeUtil's shared builder is emptied before the shared formatter is used, and the
        // formatter's toString result is taken as the time text.
        TimeUtil.builder.setLength(0);
        String timeStr = houre > 0 ? TimeUtil.formatter.format("%d:%02d:%02d", houre, minute, second).toString() : TimeUtil.formatter.format("%02d:%02d", minute, second).toString();
        timeStr = getString(R.string.time, timeStr);
        if (timeStr == null) {
            timeView.setVisibility(View.GONE);
        } else {
            timeView.setText(timeStr);
        }
        descEdit.postDelayed(new AutoRefreshRunnable(this, 2), 100);
        View pbView = findViewById(R.id.mediacontroller_progress);
        pbView.setVisibility(View.GONE);
        ImageView iconView = (ImageView) findViewById(R.id.work_song_item_icon);
        getRequestManager().load(this.songSummary.headUrl).placeholder(R.drawable.default_image).into(iconView);
        ((TextView) findViewById(R.id.work_song_item_name)).setText(this.songSummary.songName);
        ((TextView) findViewById(R.id.work_song_item_artist)).setText(getResources().getString(R.string.singer_name, songSummary.singerNick));
    }

    @Override
    public final void releaseData() {
        SongDataMgr.getInstance().removeListener(4051);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_right) {
            onUpload(v);
        }
    }

    @Override
    public final void onDataLoaded(int dataType, List dataList) {
        TipHelper.showStringRes(R.string.share_success, Toast.LENGTH_SHORT);
        loadingView.setVisibility(View.GONE);
        finish();
    }

    @Override
    public final void onError(String errorMessage) {
        loadingView.setVisibility(View.GONE);
        // Clearing the flag lets the next button tap send again.
        isUploading = false;
    }

    /**
     * Set when a share request is sent and cleared only by onError; on success the screen finishes
     * instead.
     */
    public boolean isUploading;

    public synchronized void onUpload(View v) {
        // The loading view is shown before the guard, so a repeated tap during a send keeps it
        // visible without sending twice.
        loadingView.setVisibility(View.VISIBLE);
        if (isUploading) {
            return;
        }
        isUploading = true;
        String desc = descEdit.getText().toString();
        try {
            // UTF-8 form encoding turns spaces into + and unsafe characters into %XX escapes, so
            // "hi there" becomes "hi+there"; if encoding throws, the raw text is kept.
            desc = URLEncoder.encode(desc, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (songSummary != null) {
                // An empty description is replaced by the hint text, and that text is URL encoded
                // in the same way.
                if (desc == null || desc.length() == 0) {
                    desc = getString(R.string.share_song_tips, songSummary.singerNick, songSummary.songName);
                    try {
                        desc = URLEncoder.encode(desc, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                // Sends the song id and the encoded text, and the result comes back through
                // onDataLoaded or onError.
                SongDataMgr.getInstance().shareDynamic(songSummary.songId, desc);
        }
    }
}
