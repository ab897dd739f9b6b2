/*
 * Lets the user pick a stretch of lyric lines by dragging two handles over a scrolling lyric list,
 * then starts SingSongActivity with start and end times for that stretch. initContent resolves and
 * parses the lyric file, pads the sentence list with a blank row at each end, and installs the
 * listeners; a one-shot layout listener places the handles once rows exist. The handles sit on row
 * boundaries: the left one on the top edge of row startIndex + 1, the right one on the top edge of
 * row endIndex + 1, so startIndex is exclusive and endIndex inclusive. The touch, gesture and
 * scroll listeners share mode, the indices and the pixel limits, and updateDurationText turns the
 * range into selectedSeconds, which onClick checks before converting the range to millisecond
 * times.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.DownloadMgr;
import com.obtalin.model.SongInfo;
import com.obtalin.songlyric.LyricReader;
import com.obtalin.songlyric.LyricSentence;
import com.obtalin.util.AppUtils;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.TipHelper;
import com.utils.RecyclerViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LyricCut2Activity extends BaseActivity implements View.OnClickListener {
    // 配置信息
    public SongInfo songInfo;
    /**
     * Resolved from songInfo.lyric through DownloadMgr; initContent finishes the activity when the
     * path is empty, the file does not exist or parsing yields no sentences.
     */
    public File lyricFile;

    // 控件
    public RecyclerView recyclerView;
    public TextView titleView;
    public TextView contentView;
    public View leftHandle;
    public View rightHandle;
    public ItemAdapter adapter;
    public GestureDetector gestureDetector;

    // 辅助变量
    public static final int MODE_NONE = 0;
    /**
     * True from the list's DRAGGING state until it next goes IDLE, so it also stays true through
     * the SETTLING that follows a user drag.
     */
    public boolean dragging;
    /**
     * Adapter position of the row just above the first selected row; the left handle rests on this
     * row's bottom edge. It becomes -1 when the left handle ends up over no child while the list
     * is at its top.
     */
    public int startIndex = 0;
    /**
     * Adapter position of the last selected row, inclusive. With startIndex 0 the initial 3
     * selects rows 1 to 3, the first three lyric lines, unless initContent lowers it for a short
     * lyric.
     */
    public int endIndex = 3;
    public int firstVisibleIndex;
    public int lastVisibleIndex;
    /**
     * Set by onScrolled as the last minus the first visible position; with firstVisibleIndex it
     * gives the row range refreshed while a handle is dragged.
     */
    public int visibleCount;
    public float topLimit;      // 左侧 handle 可到达的最高位置
    public float bottomLimit;   // 右侧 handle 可到达的最低位置
    /**
     * Set while the list settles with no handle held; touchListener ignores handle touches then,
     * so a handle drag cannot start on a moving list.
     */
    public boolean flinging;
    public int selectedSeconds; // 已选定片段的时长(秒)

    /**
     * The checks run in order: intent extra, resolved path, file existence, then parsing; each
     * failure finishes the activity and returns at once.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.act_lyric_cut);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        leftHandle = findViewById(R.id.fl_left);
        rightHandle = findViewById(R.id.fl_right);
        Button button = (Button) findViewById(R.id.start_record);
        button.setOnClickListener(this);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.action_title);
        songInfo = getIntent().getParcelableExtra("info");
        if (songInfo == null) {
            finish();
            return;
        }

        // An empty path is treated the same as a missing file.
        String filePath = DownloadMgr.getInstance().getChosenMusicPath(songInfo.lyric);
        if (TextUtils.isEmpty(filePath)) {
            TipHelper.showStringRes(R.string.not_find_lyric_file, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        lyricFile = new File(filePath);
        if (!lyricFile.exists()) {
            TipHelper.showStringRes(R.string.not_find_lyric_file, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        titleView.setText(R.string.lyric_cut_title);
        RecyclerViewHelper.setupVerticalList(recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        leftHandle.setOnTouchListener(touchListener);
        rightHandle.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(this, gestureListener);
        LyricReader lyricReader = LyricReader.getInstance();
        // parseFile fills the LyricReader singleton's sentences list, which the adapter then uses
        // and pads in place.
        boolean success = lyricReader.parseFile(lyricFile, false);
        if (!success || AppUtils.isEmpty(lyricReader.sentences)) {
            TipHelper.showStringRes(R.string.not_find_lyric_file, Toast.LENGTH_SHORT);
            finish();
            return;
        }

        if (adapter == null) {
            adapter = new ItemAdapter();
        }
        adapter.setSentences(lyricReader.sentences);
        // After padding, itemCount is the lyric count plus 2 and itemCount - 2 is the last real
        // line. With one lyric line itemCount is 3, so the default endIndex 3 drops to 1.
        if (endIndex >= adapter.getItemCount()) {
            endIndex = adapter.getItemCount() - 2;
        }
        // Marking happens before the adapter is attached, so the first bind already colours the
        // initial selection.
        adapter.markRange(startIndex, endIndex);
        recyclerView.setAdapter(adapter);
        // Handle positions depend on laid-out rows, so they are set in the global layout callback
        // rather than here.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        recyclerView.addOnItemTouchListener(itemTouchListener);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.start_record:
                // selectedSeconds is the value updateDurationText computed last, the same number
                // the label shows; recording needs 5 to 60 seconds.
                if (selectedSeconds > 60) {
                    TipHelper.showText(getString(R.string.over_fragment_limit, 60), Toast.LENGTH_LONG);
                    return;
                }
                if (selectedSeconds < 5) {
                    TipHelper.showText(getString(R.string.over_fragment_limit_min, String.valueOf(5)), Toast.LENGTH_LONG);
                    return;
                }

                // The first selected row would be the trailing blank row or beyond it, so there is
                // no lyric to record.
                if (startIndex + 1 >= adapter.getItemCount() - 1) {
                    // 到结尾不让录
                    return;
                }
                // Clamping keeps endIndex off the trailing blank row, whose getSentence result is
                // null.
                endIndex = Math.min(endIndex, adapter.getItemCount() - 2);
                // Times are in milliseconds, as updateDurationText divides them by 1000. The start
                // is 500 ms before the first selected line, and max(1, ...) maps a startIndex of
                // -1 to row 1. Example: lines A 1000-3000, B 3500-6000, C 6500-9000, startIndex 0,
                // endIndex 2 give startTime 500 and endTime 8000.
                int startTime = adapter.getSentence(Math.max(1, startIndex + 1)).startTime - 500;
                int endTime = adapter.getSentence(endIndex).endTime + 2000;
                // Not the last lyric line: the 2000 ms tail is cut so it ends just before the next
                // line begins; in the example, C starts at 6500, so 8000 becomes 6499.
                if (endIndex < adapter.getItemCount() - 2) {
                    // 不是最后一句
                    int preStart = adapter.getSentence(endIndex + 1).startTime;
                    if (endTime >= preStart) {
                        endTime = preStart - 1;
                    }
                } else {
                    // For the last line the end is reduced by the line's start when the padded end
                    // reaches twice that start. Example: start 6500 and end 20000 give 22000, at
                    // least 13000, so endTime becomes 15500.
                    if (endTime >= adapter.getSentence(endIndex).startTime * 2) {
                        endTime = endTime - adapter.getSentence(endIndex).startTime;
                    }
                }
                // startIndex + 1 > 0 is tested first so getSentence never receives -1; row 0 is
                // the blank padding and returns null, so with startIndex 0 nothing changes.
                // Otherwise the lead-in is raised so the clip starts just after the previous line
                // ends.
                if (startIndex + 1 > 0 && adapter.getSentence(startIndex) != null) {
                    int preEnd = adapter.getSentence(startIndex).endTime;
                    if (startTime <= preEnd) {
                        startTime = preEnd + 1;
                    }
                }
                // The song is read again from the intent extra, and the record activity is started
                // with ActivityManager's top activity as the Intent context before this one
                // finishes.
                SongInfo info = getIntent().getParcelableExtra("info");
                final BaseActivity currentActivity = ActivityManager.getInstance().getTopActivity();
                IntentHelper.startSingRecordActivity(new Intent(currentActivity, SingSongActivity.class), info, 4, false, null, startTime, endTime);
                finish();
                break;
        }
    }

    /**
     * 歌词列表适配器
     */
    public class ItemAdapter extends RecyclerView.Adapter {
        /**  列表数据源  */
        public List<LyricSentence> sentences;

        /* 片段选定的歌词标记 */
        public final SparseBooleanArray selectedFlags = new SparseBooleanArray();

        @Override
        public int getItemCount() {
            return sentences == null ? 0 : sentences.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder h = (ItemHolder) holder;
            TextView textView = h.textView;
            LyricSentence s = getSentence(position);
            if (s != null) {
                textView.setText(s.text);
                // Views are recycled, so rows outside the marked range must be set back to white
                // explicitly.
                if (selectedFlags.get(position)) {
                    textView.setTextColor(getResources().getColor(R.color.defined_a91932));
                } else {
                    textView.setTextColor(Color.WHITE);
                }
            } else {
                // The padding rows at both ends hold null and render as a single space.
                textView.setText(" ");
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyric_market_item, parent, false);
            return new ItemHolder(view);
        }

        /** 设置歌词数据源, 首尾各补一个空行 */
        public void setSentences(ArrayList<LyricSentence> sentence) {
            // The given list is padded in place, so the caller's list, here LyricReader's
            // sentences, gains the null rows too; calling this again on the same list would add
            // two more.
            sentences = sentence;
            if (sentences != null) {
                sentences.add(null);
                sentences.add(0, null);
            }
            notifyDataSetChanged();
        }

        /** 获取指定位置的歌词 */
        public LyricSentence getSentence(int position) {
            // Rows 0 and itemCount - 1 return null; a position outside the list throws from
            // List.get.
            if (sentences == null)
                return null;
            return sentences.get(position);
        }

        /** 选中某个区间(不包括 start 自身 ) */
        public void markRange(int start, int end) {
            // Every row is rewritten, so an earlier range leaves no stale flags. Example: start 0,
            // end 3 marks rows 1, 2 and 3; start -1 also marks the blank row 0.
            int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++) {
                if (i > start && i <= end) {
                    selectedFlags.put(i, true);
                } else {
                    selectedFlags.put(i, false);
                }
            }
        }

        public class ItemHolder extends RecyclerView.ViewHolder {

            public final TextView textView; // 当前的句子

            public ItemHolder(View itemView) {
                super(itemView);

                textView = (TextView) itemView.findViewById(R.id.text);
                // Colour and centring are set once per holder; onBindViewHolder then sets the
                // colour for each lyric row it binds.
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
            }
        }
    }

    /** 手势滑动监听 */
    public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets GestureDetector deliver the following onScroll calls
            // for this gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // dy is the total movement since the down event, not the per-call distanceY.
            final int dy = (int) (e2.getY() - e1.getY());
            // Positions are captured before any move, so the row lookups below use where the
            // handles stood at the start of this call.
            final int step = scrollStep;
            final float leftY = leftHandle.getY();
            final float leftX = leftHandle.getX();
            final float rightY = rightHandle.getY();
            final float rightX = rightHandle.getX();

            // Only mostly vertical moves change anything; horizontal ones are still consumed.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (mode == 1) {                                     // 1. 左侧控制柄 调整 开始时间
                    final float y = leftY + dy;
                    if (dy > 0) {
                        Log.w("Lyric", "Touch Left 下滑 : " + dy);
                        // The left handle's lower edge would pass bottomLimit: the list scrolls
                        // down by scrollStep if it can and endIndex follows the row under the
                        // right handle; at the list end both handles move together until the right
                        // one reaches bottomLimit, where the pair is pinned one item apart.
                        if (y + itemHeight > bottomLimit) {          // 4. 下滑 越界
                            if (recyclerView.canScrollVertically(1)) {
                                recyclerView.scrollBy(0, step);      // 4.1 滚动边界
                                int index = findPositionAt(LyricCut2Activity.this, rightX, rightY);
                                if (index > 0) {
                                    endIndex = index;
                                }
                                Log.w("Lyric", "Touch Left 下滑 : A " + index + "  " + bottomLimit);
                            } else {                                 // 4.2 手指不松开跟随
                                float newRightY = rightHandle.getY();
                                newRightY += dy;
                                if (newRightY < bottomLimit) {
                                    offsetHandles(LyricCut2Activity.this, dy);
                                    Log.w("Lyric", "Touch Left 下滑 : F1");
                                } else {
                                    rightHandle.setY(bottomLimit);
                                    leftHandle.setY(bottomLimit - itemHeight);
                                    Log.w("Lyric", "Touch Left 下滑 : F2" + "    " + bottomLimit + "   Left " + (bottomLimit - itemHeight));
                                }
                            }
                        } else {
                            // The left handle would come within one item of the right one, so both
                            // are pushed down together to keep at least one row selected.
                            if (y + itemHeight > rightY) {           // 5. 下滑 顶到右侧
                                offsetHandles(LyricCut2Activity.this, dy);
                                int index = findPositionAt(LyricCut2Activity.this, rightX, rightY);
                                if (index > 0) {
                                    endIndex = index;
                                }
                                Log.w("Lyric", "Touch Left 下滑 : B");
                            } else {                                 // 6. 下滑 范围正常
                                float newLeftY = leftHandle.getY();
                                newLeftY += dy;
                                // Moving would leave less than one item between the handles, so
                                // the left handle stays where it is.
                                if (newLeftY > rightHandle.getY() - itemHeight) {
                                    Log.w("Lyric", "Touch Left 下滑 : E");
                                } else {
                                    leftHandle.offsetTopAndBottom(dy);
                                    Log.w("Lyric", "Touch Left 下滑 : C");
                                }
                            }
                        }
                    } else {
                        Log.w("Lyric", "Touch Left 上滑 : " + dy);
                        // Above topLimit: the list scrolls up by scrollStep if possible, otherwise
                        // the handle is pinned at topLimit.
                        if (y < topLimit) {                          // 7. 上滑 越界
                            if (recyclerView.canScrollVertically(-1)) {
                                recyclerView.scrollBy(0, -step);
                                Log.w("Lyric", "Touch Left 上滑 : A ");
                            } else {
                                leftHandle.setY(topLimit);
                                Log.w("Lyric", "Touch Left 上滑 : B ");
                            }
                        } else {                                     // 8. 上滑 正常
                            leftHandle.offsetTopAndBottom(dy);
                            int index = findPositionAt(LyricCut2Activity.this, rightX, rightY);
                            if (index > 0) {
                                endIndex = index;
                            }
                            Log.w("Lyric", "Touch Left 上滑 : C ");
                        }
                    }
                    // startIndex comes from the row under the left handle's position before this
                    // move. When that point is over no child and the list cannot scroll up,
                    // currentY is -1, so startIndex becomes -1 and row 0 is marked too; over no
                    // child elsewhere, the old range is kept.
                    final int currentY = findPositionAt(LyricCut2Activity.this, leftX, leftY);
                    if (currentY >= 0) {                             // 9. 若处于某 child 内部
                        adapter.markRange(currentY, endIndex);
                        adapter.notifyItemRangeChanged(firstVisibleIndex, visibleCount);
                        startIndex = currentY;
                    } else {
                        boolean canVer = recyclerView.canScrollVertically(-1);
                        if (!canVer) {                               // 10. 不在任何 child 内且已到顶部
                            adapter.markRange(currentY, endIndex);
                            adapter.notifyItemRangeChanged(firstVisibleIndex, visibleCount);
                            startIndex = currentY;
                        }
                    }
                    Log.w("Lyric", "Touch Left StartIndex : " + startIndex + "   LastIndex " + endIndex + "  LastVisiIndex : " + lastVisibleIndex + "  LastOffset : " + bottomLimit);
                } else if (mode == 2) {                              // 2. 右侧控制柄 调整 结束时间, 松手的 目标时间范围是 start ~ current
                    // The new end row is taken from the row under the right handle's position
                    // before this move; the left handle is pushed or the list scrolled when the
                    // pair would cross a limit.
                    final float y = rightY + dy;
                    View currentChild = recyclerView.findChildViewUnder(rightX, rightY);
                    if (dy > 0) {
                        Log.w("Lyric", "Touch Right 下滑 : " + dy);

                        if (y > bottomLimit) {                        // 1. 下滑 越界
                            if (recyclerView.canScrollVertically(1)) {
                                recyclerView.scrollBy(0, step);
                            } else {
                                rightHandle.setY(bottomLimit);
                            }
                        } else {                                      // 2. 下滑 正常
                            rightHandle.offsetTopAndBottom(dy);
                        }
                    } else {
                        // y2 is where the left handle would have to be to keep one item between
                        // the handles.
                        float y2 = y - itemHeight;
                        // That point is above topLimit: scroll up and refresh startIndex from the
                        // left handle, or, with the list at its top, pin both handles one item
                        // apart at the top or move both together.
                        if (y2 < topLimit) {                          // 3. 上滑 越界
                            if (recyclerView.canScrollVertically(-1)) {
                                recyclerView.scrollBy(0, -step);
                                int index = findPositionAt(LyricCut2Activity.this, leftX, leftY);
                                if (index >= 0) {
                                    startIndex = index;
                                }
                            } else {
                                if (leftY + dy < topLimit) {         // 3.1 已卡顶
                                    leftHandle.setY(topLimit);
                                    rightHandle.setY(topLimit + itemHeight);
                                } else {                             // 3.2 未卡顶
                                    offsetHandles(LyricCut2Activity.this, dy);
                                    int index = findPositionAt(LyricCut2Activity.this, leftX, leftY);
                                    if (index >= 0) {
                                        startIndex = index;
                                    }
                                }
                            }
                        } else {
                            // The right handle would come within one item of the left one, so both
                            // move up together and startIndex follows.
                            if (y2 < leftY) {                        // 4. 上滑 碰到左侧
                                offsetHandles(LyricCut2Activity.this, dy);
                                int index = findPositionAt(LyricCut2Activity.this, leftX, leftY);
                                if (index >= 0) {
                                    startIndex = index;
                                }
                            } else {                                 // 5. 上滑 范围正常
                                rightHandle.offsetTopAndBottom(dy);
                            }
                        }
                    }
                    // Position 0 is the blank top row and is never accepted as an end row here.
                    if (currentChild != null) {
                        final int iY = recyclerView.getChildAdapterPosition(currentChild);
                        if (iY > 0) {
                            adapter.markRange(startIndex, iY);
                            adapter.notifyItemRangeChanged(firstVisibleIndex, visibleCount);
                            endIndex = iY;
                        }
                    }
                }
                // The label and selectedSeconds are refreshed after each vertical step, so onClick
                // always sees the current range.
                updateDurationText(LyricCut2Activity.this);
            }

            // Returning true consumes every scroll step of the gesture.
            return true;
        }
    };

    /** 调整 handle 按钮位置, 使其对准 item 的中线 */
    public static float centerOffset(LyricCut2Activity activity, float startY, View handle) {
        // Puts the handle's centre on startY, which callers take from a row's top edge, so the
        // handle sits on the boundary between two rows. getMeasuredHeight is an int, so the half
        // rounds down: startY 200 and height 41 give 180.
        return startY - handle.getMeasuredHeight() / 2;
    }

    /** 计算片段时长 */
    public static void updateDurationText(LyricCut2Activity activity) {
        final ItemAdapter adapter = activity.adapter;
        final int last = activity.endIndex;
        // start is the first selected row; it is never below 1, the first real lyric, even when
        // startIndex is -1 after a drag above every child.
        final int start = Math.max(1, activity.startIndex + 1);
        // start is the first selected row and last the last one; an empty or inverted range leaves
        // seconds at 0.
        int seconds = 0;
        if (last >= start) {
            // 开始时间取自 start
            LyricSentence s1 = adapter.getSentence(start);
            // 结束时间取自 end
            int end = Math.min(last, adapter.getItemCount() - 2);
            LyricSentence s2 = adapter.getSentence(end);
            long endTime = 0;
            if (s1 != null && s2 != null)  {
                endTime = s2.endTime;
                // 最后一句的结束时间超过其开始时间两倍时, 减去开始时间
                long timeDif = endTime - s2.startTime;
                // Only for the last real line: when its end minus its start exceeds its start, the
                // start is subtracted from the end. Example: start 6500 and end 20000 give a
                // difference of 13500, more than 6500, so endTime becomes 13500.
                if (timeDif > s2.startTime && end >= adapter.getItemCount() - 2) {
                    endTime -= s2.startTime;
                }

                long duration = endTime - s1.startTime;
                // Rounded up to whole seconds, with negative durations counted as 0: A at 1000 to
                // B ending at 6000 gives 5000 ms and 5 seconds, while 5001 ms would give 6.
                seconds = (int) Math.ceil(Math.max(0, duration) / 1000.0);
            }
        }
        // 60 is the same upper limit onClick enforces; the label turns white once the selection
        // exceeds it.
        activity.contentView.setText(activity.getString(R.string.lyric_cut_choice, String.valueOf(60), String.valueOf(seconds)));
        activity.selectedSeconds = seconds;
        if (seconds > 60) {
            activity.contentView.setTextColor(Color.WHITE);
        } else {
            activity.contentView.setTextColor(activity.getResources().getColor(R.color.defined_light_white3));
        }
    }

    /** 同时移动左右两个 handle */
    public static void offsetHandles(LyricCut2Activity activity, int finalOffset) {
        // scale is the constant 1, so the offset passes through unchanged after the int cast; both
        // handles move by the same amount, keeping their gap.
        int destOffset = (int) (finalOffset * activity.scale);
        activity.leftHandle.offsetTopAndBottom(destOffset);
        activity.rightHandle.offsetTopAndBottom(destOffset);
    }

    /** 左右 handle 的触摸事件, 松手时吸附到歌词上 */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            final int action = event.getAction();

            // While the list settles, returning false leaves the touch unhandled by the handle.
            if (flinging) {
                return false;
            }

            // Any event on a handle sets mode, which makes itemTouchListener intercept list
            // touches and changes how onScrolled moves the handles; only ACTION_UP or
            // ACTION_CANCEL resets it.
            if (view.getId() == R.id.fl_left) {
                // 点击左侧 按钮
                mode = 1;

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // 左侧手指离开, 左侧按钮要吸附到 lyric 上
                    int index = startIndex + 1;
                    // On release the left handle snaps to the top edge of row startIndex + 1; if
                    // that row is not attached, the handle stays where it was dragged.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder != null) {
                        float startY = centerOffset(LyricCut2Activity.this, holder.itemView.getY(), leftHandle);
                        leftHandle.setY(startY);
                    }
                    index = endIndex + 1;
                    // The right handle is kept at least one row below the left one. Example:
                    // startIndex 2 and endIndex 2 give index 3, not above startIndex + 1, so index
                    // becomes 4.
                    if (index <= startIndex + 1) {
                        // 防止结束时间小于开始时间
                        index = startIndex + 2;
                    }
                    RecyclerView.ViewHolder holder2 = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder2 != null) {
                        float endY = centerOffset(LyricCut2Activity.this, holder2.itemView.getY(), rightHandle);
                        rightHandle.setY(endY);
                    }
                    // The marked range follows the snapped boundaries, rows startIndex + 1 to
                    // index - 1, and every row is refreshed, not only the visible ones.
                    adapter.markRange(startIndex, index -1);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    mode = MODE_NONE;
                    return true;
                }
            } else {
                mode = 2;

                // 手指离开, 右侧按钮要吸附到 lyric 上
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // On release the right handle snaps to the top edge of row endIndex + 1.
                    int index = endIndex + 1;
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                    if (holder != null) {
                        float startY = centerOffset(LyricCut2Activity.this, holder.itemView.getY(), rightHandle);
                        rightHandle.setY(startY);
                    }
                    // 保持左右 handle 的前后顺序
                    int preIndex = startIndex + 1;
                    // When the left boundary is not above the right one, it moves to row endIndex,
                    // one row above. Example: startIndex 3 and endIndex 2 give index 3 and
                    // preIndex 4, so preIndex becomes 2 and only row 2 is marked.
                    if (preIndex >= index) {
                        preIndex = endIndex;
                    }
                    RecyclerView.ViewHolder preHolder = recyclerView.findViewHolderForAdapterPosition(preIndex);
                    if (preHolder != null) {
                        float startY = centerOffset(LyricCut2Activity.this, preHolder.itemView.getY(), leftHandle);
                        leftHandle.setY(startY);
                    }
                    adapter.markRange(preIndex - 1, endIndex);
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    mode = MODE_NONE;
                    Log.e("Chat", "--!-- Right StartX : " + startIndex + "   " + endIndex + "   " + preIndex + "  " + index);
                    return true;
                }
            }

            // Other events go to the gesture detector, whose onScroll moves the handles according
            // to mode.
            return gestureDetector.onTouchEvent(event);
        }
    };

    /** Handle 初始化 */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first so the handles are positioned only once.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // 1. right handle 在选定需要的最后一个 item 上方偏上位置
            int index = endIndex + 1;
            // The right handle goes on the top edge of row endIndex + 1, the lower boundary of the
            // initial range; if that row is not laid out, it keeps its layout position.
            RecyclerView.ViewHolder endHolder = recyclerView.findViewHolderForLayoutPosition(index);
            if (endHolder != null) {
                View child = endHolder.itemView;
                float endY = centerOffset(LyricCut2Activity.this, child.getY(), rightHandle);
                rightHandle.setY(endY);
            }

            // 2. left 只需要保证在第一个若需要的 item 上方
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(1);
            if (holder != null) {
                View child = holder.itemView;
                // topLimit is the top edge of row 1, the highest boundary the left handle may
                // take, which matches the initial startIndex 0.
                topLimit = centerOffset(LyricCut2Activity.this, child.getY(), leftHandle);
                leftHandle.setY(topLimit);
                // itemHeight, the one-row gap kept between the handles, comes from row 1 and stays
                // 0 if that row is not attached.
                itemHeight = child.getMeasuredHeight();
            }
            // Shows the duration of the initial range before any touch.
            updateDurationText(LyricCut2Activity.this);
        }
    };

    /**
     * Set by touchListener on each handle event and read by the item touch listener, the gesture
     * listener and onScrolled.
     */
    public int mode = MODE_NONE; // 0: none; 1: left; 2: right
    public final int scrollStep = 50; // 每次直接滚动的距离(px)

    /** RecyclerView 滚动监听 */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.e("Chat", "ScrollListener" + "  onScrollStateChanged  : " + newState);
            // dragging only clears on IDLE, so a fling following a user drag still moves the
            // handles in onScrolled.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragging = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                dragging = false;
            }

            // flinging is only updated with no handle held; touchListener uses it to ignore handle
            // touches while the list is settling.
            if (mode == MODE_NONE) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    flinging = false;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    flinging = true;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // With no handle held, both handles move by -dy so they stay on the same rows as the
            // content scrolls.
            if (mode == MODE_NONE) {
                if (dragging) {
                    // 手动拖动列表时 handle 跟随内容移动
                    leftHandle.offsetTopAndBottom(-dy);
                    rightHandle.offsetTopAndBottom(-dy);
                }
            } else if (mode == 1) {
                if (dy > 0) {
                    // During a left-handle drag the list scrolls from scrollBy; the right handle
                    // follows the content unless, on a downward scroll, that would leave less than
                    // one item between the handles.
                    if (!(leftHandle.getY() + dy + itemHeight > rightHandle.getY())) {
                        rightHandle.offsetTopAndBottom(-dy);
                    }
                } else {
                    rightHandle.offsetTopAndBottom(-dy);
                }
            } else if (mode == 2) {
                if (dy > 0) {
                    leftHandle.offsetTopAndBottom(-dy);
                } else {
                    // Mirror case for a right-handle drag: the left handle follows the content
                    // unless an upward scroll would bring it within one item of the right handle.
                    if (!(rightHandle.getY() + dy - itemHeight < leftHandle.getY())) {
                        leftHandle.offsetTopAndBottom(-dy);
                    }
                }
            }

            final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            // RecyclerView also calls onScrolled with dx and dy of 0 after a layout, so these
            // fields and bottomLimit are set before the first drag.
            visibleCount = lm.findLastVisibleItemPosition() - lm.findFirstVisibleItemPosition();
            firstVisibleIndex = lm.findFirstVisibleItemPosition();
            lastVisibleIndex = lm.findLastVisibleItemPosition();
            View lastVisible = lm.findViewByPosition(lastVisibleIndex);
            if (lastVisible != null) {
                // bottomLimit centres the right handle on the top edge of the last visible row,
                // the lowest boundary it may take without scrolling.
                bottomLimit = lastVisible.getY() - rightHandle.getMeasuredHeight() / 2;
            }
        }
    };

    /**
     * One row's height in pixels, set in the layout callback; used as the minimum gap between the
     * handles.
     */
    public float itemHeight;
    /**
     * Multiplier applied in offsetHandles; at 1, handle offsets equal finger movement.
     */
    public final float scale = 1;

    /** 在歌词 RecyclerView 上, 若为编辑模式, 处理歌词与 handle 滑动 */
    public final RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // While a handle is held, the list intercepts its own touches and onTouchEvent drops
            // them, so the list cannot be scrolled by hand during a handle drag.
            return mode != MODE_NONE;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /** 根据坐标找到对应 child 的 adapter 位置, 没有时返回 -1 */
    public static int findPositionAt(LyricCut2Activity activity, float x, float y) {
        int index = -1;
        // Returns -1 when no child is under the point; getChildAdapterPosition can also return
        // RecyclerView.NO_POSITION, which is -1.
        View child = activity.recyclerView.findChildViewUnder(x, y);
        if (child != null) {
            index = activity.recyclerView.getChildAdapterPosition(child);
        }
        return index;
    }
}
