/*
 * Shows a song's parsed lyric lines in a list and lets the user assign lines to one of two singing
 * parts by dragging or tapping on two touch strips beside the list. Setup reads the song from the
 * intent, finds and parses its lyric file, restores a saved cut or marks chorus roles, and hands
 * the sentence list to an adapter. Touch handling keeps index and position fields across down,
 * move and up events. Down anchors a top cut line at a start row, moves slide a bottom cut line
 * and repaint the rows between, and up may toggle the single tapped row before the lines fade out.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.obtalin.R;
import com.obtalin.adapter.SimpleTextViewAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.dialog.SongHelpDialog;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.songlyric.LyricReader;
import com.obtalin.songlyric.LyricSentence;
import com.obtalin.util.LyricUtils;
import com.obtalin.util.PermissionUtils;
import com.obtalin.util.TipHelper;
import com.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LyricMarketActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

    public View cutLineTop;
    public View cutLineBottom;
    public RecyclerView recyclerView;
    public SimpleTextViewAdapter adapter;

    public SongInfo songInfo;
    public String lyricFilePath;
    public ArrayList<LyricSentence> lyricSentences;

    /**
     * Created with the activity, so it posts to the looper of the thread that constructed it.
     */
    public final Handler handler = new Handler();


    /**
     * Fades both cut lines from opaque to transparent over 500 ms; posted 800 ms after a touch
     * ends and removed on the next touch-down.
     */
    public final Runnable hideLinesTask = new Runnable() {
        @Override
        public void run() {
            AnimatorSet as = new AnimatorSet();
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(cutLineTop, "alpha", 1.0f, 0.0f);
            oa1.setDuration(500L);

            ObjectAnimator oa2 = ObjectAnimator.ofFloat(cutLineBottom, "alpha", 1.0f, 0.0f);
            oa2.setDuration(500L);
            as.playTogether(oa1, oa2);
            as.start();
            // Kept so a new touch-down can cancel a fade still running before alpha is reset to 1.
            fadeAnimatorSet = as;
        }
    };

    public AnimatorSet fadeAnimatorSet;

    public LyricMarketActivity() {
        Color.argb(100, 255, 255, 255);
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_lyric_market);
        songInfo = getIntent().getParcelableExtra("info");
        if (songInfo == null) {
            finish();
            return;
        }
        // A null path means no lyric file was found for this song: the user gets a short tip and
        // the screen closes.
        lyricFilePath = DownloadMgr.getChosenMusicPath(songInfo.lyric);
        if (lyricFilePath == null){
            TipHelper.show(R.string.not_find_lyric_file, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        Intent intent = getIntent();
        TextView textView = (TextView) findViewById(R.id.tv_desc);
        // Defaults to true, so an intent without this extra opens the cut editor.
        boolean isCut = intent.getBooleanExtra("isCut", true);
        if (isCut) {
            // In cut mode both strips take touches; only the left one also gets a click listener,
            // and that click only logs.
            findViewById(R.id.left_flow_view).setOnTouchListener(this);
            findViewById(R.id.left_flow_view).setOnClickListener(this);
            findViewById(R.id.right_flow_view).setOnTouchListener(this);
        } else {
            // Chorus mode hides the strips and prompts and swaps the covers and the other avatar,
            // leaving the list view-only.
            findViewById(R.id.left_flow_view).setVisibility(View.GONE);
            findViewById(R.id.right_flow_view).setVisibility(View.GONE);
            textView.setText(R.string.sing_blue_chorus_part);
            ((ImageView)findViewById(R.id.me_cover)).setImageResource(R.drawable.avatar_cover_blue);
            ((ImageView)findViewById(R.id.other_cover)).setImageResource(R.drawable.avatar_cover_red);
            ((ImageView)findViewById(R.id.other_avatar)).setImageResource(R.drawable.default_red_avatar);

            findViewById(R.id.left_prompt).setVisibility(View.GONE);
            findViewById(R.id.right_prompt).setVisibility(View.GONE);
        }
        findViewById(R.id.action_bar).setBackgroundColor(Color.TRANSPARENT);
        ((TextView)findViewById(R.id.action_title)).setText(R.string.lyric_cut);

        // Turns the right action-bar button into a Help button, which opens SongHelpDialog in
        // onClick.
        TextView rightAction = ((TextView)findViewById(R.id.action_right));
        rightAction.setBackgroundResource(R.drawable.btn_mv_mode_drawable);
        rightAction.setText(R.string.help);

        cutLineTop = findViewById(R.id.cut_line1);
        cutLineBottom = findViewById(R.id.cut_line2);

        rightAction.setOnClickListener(this);
        findViewById(R.id.start_record).setOnClickListener(this);

        AvatarView meAvatar = (AvatarView) findViewById( R.id.me_avatar);
        UserInfo userInfo = UserInfoManager.getInstance().getMyInfo();
        if (userInfo != null) {
            meAvatar.loadAvatar(getRequestManager(), userInfo.head);
        }

        LyricReader reader = LyricReader.getInstance();
        // The sentences are read from the same LyricReader singleton right after a successful
        // parse.
        boolean success = reader.parseFile(new File(lyricFilePath), false);
        if (!success) {
            // On a parse failure the screen closes, but touchSlop below is still set.
            finish();
        } else {
            lyricSentences = reader.sentences;
            if (lyricSentences != null) {
                // Cut mode, or a song without chorus data, restores any saved cut for this song
                // id; otherwise the chorus info sets each sentence's role.
                if (isCut || songInfo.chorusInfo == null) {
                    LyricUtils.loadLyricCut(songInfo.id, lyricSentences);
                } else {
                    LyricUtils.markSentenceRoles(songInfo.chorusInfo, lyricSentences, false);
                }

                SimpleTextViewAdapter adapter = new SimpleTextViewAdapter(0);
                adapter.sentences = lyricSentences;
                adapter.inflater = LayoutInflater.from(this);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Half the screen width in pixels, e.g. 540 on a 1080-pixel-wide display.
                adapter.textSize = dm.widthPixels / 2.0f;
                adapter.activity = this;
                adapter.clickEnabled = isCut;
                recyclerView.setLayoutManager(new LinearLayoutManagerEx(this));
                recyclerView.setAdapter(adapter);
                this.adapter = adapter;
            }
        }
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_record) {
            int resId;
            // Below Android 10 a different rationale string is used; the chosen resource feeds
            // both the reject and the never-ask-again messages.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                resId = R.string.permission_record_audio;
            } else {
                resId = R.string.permission_record_audio_only;
            }
            PermissionUtils.requestRecordAudio(this,
                    PermissionUtils.getRejectMessage(resId, this),
                    PermissionUtils.getNeverAskAgainMessage(this, resId),
                    new LyricMarketPermissionListener(this));
        } else if (id == R.id.left_flow_view) {
            LogUtils.log("LyricMarketActivity", "left_flow_view click");
        } else if (id == R.id.action_right) {
            SongHelpDialog dialog = new SongHelpDialog();
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Sentence type values: NONE is unassigned, CUT (1) is the left part and CUT << 1 (2) the
     * right part.
     */
    static final int NONE = 0x0;
    static final int CUT = 0x01;
    /**
     * Type of the start row at touch-down, compared later to tell whether the first highlight
     * changed it.
     */
    public int cutSentenceFlag;
    public int cutStartIndex;
    /**
     * Row reached by the previous move, or -1 until the first move after a touch-down.
     */
    public int lastCutIndex;
    /**
     * Offset given to the top cut line at touch-down; the finger's y is compared with it to tell
     * dragging below the start from dragging above it.
     */
    public float cutLineY;
    public float lastTouchY;
    public int touchSlop;
    public float downRawY;
    /**
     * True while the gesture still counts as a tap; once cleared it stays false until the next
     * touch-down.
     */
    public boolean cutActive;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // With no sentences the event is not consumed, so the strip's own click handling can still
        // run.
        if (lyricSentences == null || lyricSentences.size() <= 0) {
            return false;
        }
        boolean left = (v.getId() == R.id.left_flow_view);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            cutActive = true;
            // Stops a pending or running fade so the lines stay fully visible for this gesture.
            handler.removeCallbacks(hideLinesTask);
            if (fadeAnimatorSet != null) {
                fadeAnimatorSet.cancel();
            }
            ViewHelper.setAlpha(cutLineTop, 1f);
            ViewHelper.setAlpha(cutLineBottom, 1f);
            if (left) {
                cutLineTop.setBackgroundResource(R.drawable.cut_line_red);
                cutLineBottom.setBackgroundResource(R.drawable.cut_line_red);
            } else {
                cutLineTop.setBackgroundResource(R.drawable.cut_line_blue);
                cutLineBottom.setBackgroundResource(R.drawable.cut_line_blue);
            }
            cutStartIndex = updateCutLine(recyclerView, event.getY(), true);
            // Clamps a position past the list to the last index, e.g. 12 with 10 sentences becomes
            // 9.
            while (cutStartIndex >= lyricSentences.size()) {
                cutStartIndex--;
            }
            cutSentenceFlag = lyricSentences.get(cutStartIndex).type;
            lastCutIndex = -1;
            downRawY = event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            int curCutIndex = updateCutLine(recyclerView, event.getY(), false);
            // Work is only done when the finger reaches a new row or is on row 0.
            if (curCutIndex != lastCutIndex || curCutIndex == 0) {
                if (lastCutIndex >= 0) {
                    // lastTouchY now holds the finger's y, so this branch means the finger is
                    // below the top cut line.
                    if (lastTouchY > cutLineY) {
                        // Moving back up passes true as isReverse, which clears rows to NONE;
                        // moving down from above the start restarts at the start row and clears
                        // only while still above it.
                        boolean add = lastCutIndex > curCutIndex;
                        if (!add && lastCutIndex < cutStartIndex) {
                            lastCutIndex = cutStartIndex;
                            add = curCutIndex < cutStartIndex;
                        }
                        highlightRange(lastCutIndex, curCutIndex, left, add, true);
                    } else {
                        // Above the top line every row change clears the rows between the previous
                        // and current row.
                        highlightRange(lastCutIndex, curCutIndex, left, true, false);
                    }
                } else {
                    // First move of a gesture: assigns this side's part from the start row to the
                    // current row.
                    highlightRange(cutStartIndex, curCutIndex, left, false, true);
                }
                if (cutActive) {
                    // Reaching a lower row than the previous one ends tap mode, as does the first
                    // highlight changing the start row's type or moving touchSlop or more from the
                    // down point.
                    cutActive = curCutIndex <= lastCutIndex || lastCutIndex < 0;
                    if (cutStartIndex == curCutIndex && cutActive && cutSentenceFlag != lyricSentences.get(cutStartIndex).type) {
                        cutActive = false;
                    }
                    if (cutActive && Math.abs(event.getRawY() - downRawY) >= touchSlop) {
                        cutActive = false;
                    }
                }
                lastCutIndex = curCutIndex;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int curCutIndex = updateCutLine(recyclerView, event.getY(), false);
            handler.postDelayed(hideLinesTask, 800L);
            if (curCutIndex != lastCutIndex || curCutIndex == 0) {
                // Only a gesture still in tap mode toggles the row under the finger; a drag keeps
                // what the moves painted.
                if (cutActive) {
                    List<LyricSentence> sentences = adapter.sentences;
                    LyricSentence sentence = null;
                    if (sentences != null) {
                        if (curCutIndex >= 0 && curCutIndex < sentences.size()) {
                            sentence = sentences.get(curCutIndex);
                        }
                    }
                    if (sentence != null) {
                        // a tap toggles the sentence between this side's part and none
                        int flag = CUT;
                        if (left) {
                            flag = flag != sentence.type ? CUT : NONE;
                        } else {
                            flag = (CUT << 1) != sentence.type ? CUT << 1 : NONE;
                        }
                        int weightFlag = left ? CUT : CUT << 1;
                        // A right-strip tap on type 0 gives 2, on type 2 gives NONE, on type 1
                        // gives 2.
                        int applyFlag = sentence.type == NONE ? weightFlag : flag;
                        adapter.setHighlightRange(curCutIndex, curCutIndex, applyFlag);
                    }
                }
            }
        }
        // Consuming every event means the strip's click listener does not run while sentences
        // exist.
        return true;
    }

    /**
     * Finds the row at y, falling back to the first visible child, and returns its layout
     * position, or 0 when the list has no children. With updateCutY the top line moves to the
     * row's top and cutLineY and lastTouchY store that offset; otherwise the bottom line is shown
     * at the row's top when y is above cutLineY or at its bottom when below, and lastTouchY
     * becomes y.
     */
    public final int updateCutLine(RecyclerView recyclerView, float y, boolean updateCutY){
        View v = recyclerView.findChildViewUnder(0.0f, y);
        if (v == null) {
            v = recyclerView.getChildAt(0);
        }
        if (v == null) {
            return 0;
        }
        if (updateCutY) {
            // Both lines are offset by the bottom line's measured height.
            float f = v.getTop() - cutLineBottom.getMeasuredHeight();
            ViewHelper.setTranslationY(cutLineTop, f);
            lastTouchY = cutLineY = f;
            cutLineTop.setVisibility(View.VISIBLE);
        } else {
            if (cutLineBottom.getVisibility() != View.VISIBLE) {
                cutLineBottom.setVisibility(View.VISIBLE);
            }
            float offset = (y < cutLineY ? v.getTop() : v.getBottom()) - cutLineBottom.getMeasuredHeight();
            ViewHelper.setTranslationY(cutLineBottom, offset);
            lastTouchY = y;
        }
        return this.recyclerView.getChildLayoutPosition(v);
    }

    /**
     * Paints one range with this side's flag, or NONE when isReverse. A range whose start is after
     * its end is swapped and always cleared; with needExtendEndFlag the end first moves one row
     * toward the start, so start 5 and end 3 become 4 to 5 and row 3 keeps its type.
     */
    public final void highlightRange(int startIndex, int endIndex, boolean left, boolean isReverse, boolean needExtendEndFlag) {
        if (startIndex > endIndex) {
            if (needExtendEndFlag) {
                endIndex++;
            }
            int tmp = startIndex;
            startIndex = endIndex;
            endIndex = tmp;
            isReverse = true;
        }
        int flag = isReverse ? NONE : left ? CUT : CUT << 1;
        adapter.setHighlightRange(startIndex, endIndex, flag);
    }
}
