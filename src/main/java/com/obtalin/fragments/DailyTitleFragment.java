/*
 * Builds a horizontal strip of day cells, one per day starting from a given date, each showing the
 * day of month and a weekday name. newInstance packs the start date, cell count and a flag into
 * the arguments, and onCreateView reads them to inflate the cells. A tap on a cell turns the host
 * activity's pager to the matching page and highlights only that cell. The caller must set
 * firstPosition and activityHolder before taps do anything, and must set chosenFirst before the
 * view is created.
 */
package com.obtalin.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.DailyRecomActivity;
import com.utils.LogUtils;

import java.util.Calendar;
import java.util.Date;

public class DailyTitleFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Pager page that matches child index 0; a tap on child i selects page firstPosition + i.
     */
    public int firstPosition;
    /**
     * Supplies the activity whose pager is driven; while it is null, taps are ignored.
     */
    public DailyRecomActivity.DailyRecomPagerHolder activityHolder;
    public LinearLayout weekContainer;
    /**
     * Read once per instance through the application context and indexed by DAY_OF_WEEK - 1, so
     * entry 0 must be the Sunday name and the array needs at least seven entries.
     */
    public final String[] weekNames = AppApplication.getAvalibleContext().getResources().getStringArray(R.array
                                                                                                                 .weeks);
    public int extraIndex;
    /**
     * When true at view creation, child 0 starts highlighted.
     */
    public boolean chosenFirst;

    /**
     * The date travels as a Serializable argument and total sets how many cells are built.
     */
    public static DailyTitleFragment newInstance(Date today, int total, boolean begin) {
        DailyTitleFragment dailyTitleFragment = new DailyTitleFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", today);
        args.putInt("total", total);
        args.putBoolean("begin", begin);
        dailyTitleFragment.setArguments(args);
        return dailyTitleFragment;
    }

    /**
     * Resets every cell to a transparent background and light text; it does nothing before
     * onCreateView has run.
     */
    public final void clearSelection() {
        if (weekContainer == null) {
            return;
        }
        int count = weekContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup parent = (ViewGroup) weekContainer.getChildAt(i);
            parent.setBackgroundColor(Color.TRANSPARENT);
            setTextColorAt(parent, 0, R.color.defined_light_black);
            setTextColorAt(parent, 1, R.color.defined_light_black);
        }
        LogUtils.logDebug("DailyTitleFragment", "clearFlag:");
    }

    /**
     * The child at position must be a TextView; callers use positions 0 and 1, the two labels of a
     * cell.
     */
    public final void setTextColorAt(ViewGroup parent, int position, int colorId) {
        ((TextView) parent.getChildAt(position)).setTextColor(getResources().getColor(colorId));
    }

    @Override
    public void onClick(View v) {
        // indexOfChild returns -1 for a view that is not a direct child, and the guard below skips
        // that case.
        int index = weekContainer.indexOfChild(v);
        if (activityHolder != null && index >= 0) {
            // For example, with firstPosition 10, a tap on child index 2 selects page 12.
            int pos = firstPosition + index;
            LogUtils.logDebug("DailyTitleFragment", "pos:" + pos + "," + "index:" + index);
            DailyRecomActivity activity = activityHolder.getActivity();
            // Skips setCurrentItem when the pager already shows that page.
            if (pos != activity.pager.getCurrentItem()) {
                activity.pager.setCurrentItem(pos);
            }

            // Every cell is restyled, so the previously highlighted one is cleared in the same
            // pass.
            int count = weekContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = weekContainer.getChildAt(i);
                if (i == index) {
                    ViewGroup viewGroup = (ViewGroup) child;
                    viewGroup.setBackgroundResource(R.drawable.daily_bg_chosen);
                    setTextColorAt(viewGroup, 0, R.color.defined_black);
                    setTextColorAt(viewGroup, 1, R.color.defined_black);
                } else {
                    ViewGroup viewGroup = (ViewGroup) child;
                    viewGroup.setBackgroundColor(Color.TRANSPARENT);
                    setTextColorAt(viewGroup, 0, R.color.defined_light_black);
                    setTextColorAt(viewGroup, 1, R.color.defined_light_black);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        weekContainer = (LinearLayout) inflater.inflate(R.layout.simple_linearlayout, container, false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            Date today = (Date) arguments.getSerializable("date");
            boolean begin = arguments.getBoolean("begin");
            int total = arguments.getInt("total");
            weekContainer.setOrientation(LinearLayout.HORIZONTAL);
            // Each cell has weight 1 out of a sum of 5, so each cell takes a fifth of the width
            // and fewer cells leave space empty.
            weekContainer.setWeightSum(5);
            weekContainer.setGravity(Gravity.LEFT);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(today);
            for (int i = 0; i < total; i++) {
                View itemView = inflater.inflate(R.layout.daily_title_item, null, false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams
                        .MATCH_PARENT);
                layoutParams.weight = 1;
                // Inserting at index 0 reverses the order: with three cells starting on the 1st,
                // the children read 3rd, 2nd, 1st, so child 0 is the latest date.
                weekContainer.addView(itemView, 0, layoutParams);
                TextView weekView = (TextView) itemView.findViewById(R.id.daily_title_item_week);
                TextView dateView = (TextView) itemView.findViewById(R.id.daily_title_item_date);
                dateView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which gives indexes 0 to 6.
                int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;// 美国是周日，中国是周一
                weekView.setText(weekNames[day]);
                itemView.setOnClickListener(this);
                // Moves the calendar forward by 24 hours of milliseconds for the next cell.
                calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000);
            }
            // Because of the reversed insertion, child 0 here is the cell for the last date.
            if (chosenFirst) {
                ViewGroup viewGroup = (ViewGroup) weekContainer.getChildAt(0);
                viewGroup.setBackgroundResource(R.drawable.daily_bg_chosen);
                setTextColorAt(viewGroup, 0, R.color.defined_black);
                setTextColorAt(viewGroup, 1, R.color.defined_black);
            }
        }
        return weekContainer;
    }

    public interface OnDailyChangeListener {
    }
}
