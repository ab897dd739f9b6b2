/*
 * Hosts two gift-ranking pages in a ViewPager and keeps them in step with a two-button RadioGroup
 * and an indicator row. Checking a button moves the pager and shows the matching indicator.
 * Swiping the pager checks the matching button, which runs onCheckedChanged again. The starting
 * page comes from the "index" extra. It is applied by checking that button at the end of
 * initContent, after the listener and adapter are set.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.obtalin.R;
import com.obtalin.adapter.MyFragmentsAdapter;
import com.obtalin.fragments.GiftRankFragment;

public class GiftRankActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {
    public LinearLayout indicatorLayout;
    public ViewPager viewPager;
    public RadioGroup radioGroup;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gift_rank);
        int _index = 0;
        Intent intent = getIntent();
        if (intent != null) {
            _index = intent.getIntExtra("index", 0);
        }
        // The index must be a valid child position of the radio group (0 or 1), because getChildAt
        // returns null for any other position.
        final int rankIndex = _index;
        TextView title = ((TextView) findViewById(R.id.action_title));
        title.setText(getString(R.string.gift_rank_list));
        indicatorLayout = ((LinearLayout) findViewById(R.id.ll_indicator));
        radioGroup = ((RadioGroup) findViewById(R.id.rg_base));
        radioGroup.setOnCheckedChangeListener(this);
        viewPager = ((ViewPager) findViewById(R.id.vp_container));
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment dayRank = new GiftRankFragment();
        Bundle args1 = new Bundle();
        // The first page, position 0, gets loadType 2 and the second gets loadType 1. Their order
        // in the array, not these values, ties them to the radio buttons.
        args1.putInt("loadType", 2);
        dayRank.setArguments(args1);
        Fragment monthRank = new GiftRankFragment();
        Bundle args2 = new Bundle();
        args2.putInt("loadType", 1);
        monthRank.setArguments(args2);
        Fragment[] fragments = new Fragment[2];
        fragments[0] = dayRank;
        fragments[1] = monthRank;
        MyFragmentsAdapter adapter = new MyFragmentsAdapter(fragmentManager);
        adapter.fragments = fragments;
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Checking here fires onCheckedChanged, which sets the indicator and the current page, so
        // no separate setCurrentItem is needed.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(rankIndex);
        radioButton.setChecked(true);
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Feeds swipes back into the radio group. Checking a button that is already checked raises
        // no change, so the two listeners stop after one round.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        radioButton.setChecked(true);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rbtn_one maps to page 1, so only two pages are handled.
        int pos = checkedId == R.id.rbtn_one ? 0 : 1;
        // Hides every indicator with INVISIBLE, which keeps its space, then shows only the one at
        // pos.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            if (i == pos) {
                indicatorLayout.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        viewPager.setCurrentItem(pos);
    }


}
