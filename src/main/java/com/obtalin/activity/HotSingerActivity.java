/*
 * Three-tab singer browser with a search button in the top bar. Each tab is the same
 * artist._hotArtist list fragment with a different category value: 1, 2 or 3. fromType comes from
 * the intent in initTopView and is passed to every tab and to the search screen.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.SingerListFragment;
import com.obtalin.util.IntentHelper;

public class HotSingerActivity extends BaseTabsActivity {
    /**
     * Stays 0 when the intent has no key_from_type.
     */
    public int fromType = 0;
    @Override
    public final void initTopView(ViewStub stubView) {
        super.initTopView(stubView);
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("key_from_type", fromType);
        }
        setTitle(R.string.songs_singer);
        ImageView rightButton = (ImageView) findViewById(R.id.action_menu);
        rightButton.setImageResource(R.drawable.x_icon_search);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads fromType when clicked, not when the listener is created.
                IntentHelper.startSearchActivity(fromType);
            }
        });
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final BaseFragment[] createFragments() {
        // Must match the order of createTitles: category 1 male, 2 female, 3 orchestra.
        return new BaseFragment[]{
                SingerListFragment.newInstance("artist._hotArtist", fromType, 1, true, true, true),
                SingerListFragment.newInstance("artist._hotArtist", fromType, 2, true, true, true),
                SingerListFragment.newInstance("artist._hotArtist", fromType, 3, true, true, true)
        };
    }

    @Override
    public final String[] createTitles() {
        return new String[]{getString(R.string.male_singer), getString(R.string.female_singer),
                getString(R.string.orchestra_singer)};
    }
}
