/*
 * Shows a swipeable pager over the string list passed in the "Data" extra, opened at the
 * "Position" extra. If the intent has no extras, the pager is left without an adapter.
 */
package com.obtalin.im;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.im.adapter.PhotoBrowseAdapter;

import java.util.List;

public class PhotoBrowseActivity extends BaseActivity {

    public static final int DEFAULT_POSITION = 0;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_browse);
        ViewPager viewPager = findViewById(R.id.vp_container);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // getInt returns 0 when "Position" is absent, which matches DEFAULT_POSITION.
        int position = bundle.getInt("Position");
        List<String> dataList = (List<String>) bundle.getSerializable("Data");
        PhotoBrowseAdapter adapter = new PhotoBrowseAdapter(this, dataList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }
}
