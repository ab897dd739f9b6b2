/*
 * Two pagers share one start time: the main one has a DailyFragment per day, dated today minus its
 * position in days, and the title one splits the same days into rows of DAYS_PER_ROW tabs. Swiping
 * the main pager moves the title pager to the row holding that day. Title rows reach back to the
 * activity through DailyRecomPagerHolder.
 */
package com.obtalin.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtalin.R;
import com.obtalin.fragments.DailyFragment;
import com.obtalin.fragments.DailyTitleFragment;

import java.util.Date;

/**
 * Daily recommended songs: one page per day, today first, with a row of day tabs (five per row page)
 * above; a tab opens its day's page.
 */
public class DailyRecomActivity extends BaseActivity {
    public static final int DAYS = 10;
    public static final int DAYS_PER_ROW = 5;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public ViewPager pager;
    public ViewPager titlePager;

    /** Hands the title rows their activity. */
    public static class DailyRecomPagerHolder {
        public final DailyRecomActivity activity;

        public DailyRecomPagerHolder(DailyRecomActivity activity) {
            this.activity = activity;
        }

        public DailyRecomActivity getActivity() {
            return activity;
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_daily_recom);
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        // Captured once so both pagers agree on every date, even when the screen stays open across
        // midnight.
        final long today = System.currentTimeMillis();
        final DailyRecomPagerHolder holder = new DailyRecomPagerHolder(this);
        pager = findViewById(R.id.pager);
        titlePager = findViewById(R.id.title_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                DailyFragment fragment = new DailyFragment();
                Bundle args = new Bundle();
                // E.g. position 3 is exactly three days of milliseconds before today; the time of
                // day is kept.
                args.putSerializable("date", new Date(today - position * DAY_MS));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return DAYS;
            }
        });
        titlePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int row) {
                int first = row * DAYS_PER_ROW;
                // The last row may be short: with 10 days rows 0 and 1 hold 5 each; with 12 days a
                // row 2 would hold 2.
                int total = Math.min(DAYS_PER_ROW, DAYS - first);
                // A row lists its days newest first, so it is built from its oldest day.
                DailyTitleFragment fragment = DailyTitleFragment.newInstance(new Date(today - (first + total - 1) * DAY_MS), total, row == 0);
                fragment.firstPosition = first;
                fragment.activityHolder = holder;
                // Only the first row starts with its first tab chosen, matching the main pager
                // opening on today.
                fragment.chosenFirst = row == 0;
                return fragment;
            }

            @Override
            public int getCount() {
                // Ceiling division: 10 days in rows of 5 give 2 rows; 11 would give 3.
                return (DAYS + DAYS_PER_ROW - 1) / DAYS_PER_ROW;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // E.g. day 7 lies in row 1.
                titlePager.setCurrentItem(position / DAYS_PER_ROW);
            }
        });
    }
}
