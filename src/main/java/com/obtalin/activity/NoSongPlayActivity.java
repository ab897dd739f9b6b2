/*
 * Shows a fixed tip screen: the title is set to the song-play string, the tip text has an icon
 * above it, and a back action closes the activity.
 */
package com.obtalin.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtalin.R;

public class NoSongPlayActivity extends BaseActivity {

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_no_song_play);
        View tipLayout = findViewById(R.id.tips_layout);
        // The tips layout is made visible before it is filled in.
        tipLayout.setVisibility(View.VISIBLE);

        TextView titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText(R.string.song_play);

        TextView tipsInfoView = (TextView) findViewById(R.id.tips_info_tv);
        tipsInfoView.setText(R.string.tips_no_song_play);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_happy_dv);
        // The icon is placed at its intrinsic size as the top compound drawable, above the tip
        // text.
        tipsInfoView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        TextView tipsActionView = (TextView) findViewById(R.id.tips_action_tv);
        tipsActionView.setText(R.string.back);
        tipsActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
