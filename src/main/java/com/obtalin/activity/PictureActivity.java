/*
 * Shows a full-screen pager over a list of pictures, with a title naming the current position and
 * the total. start copies the list into the static pendingPictures and launches the screen from
 * the top activity. initContent copies it again, turns each entry's url and thumb into a Bundle
 * for one PictureFragment page, and opens at the "position" extra. releaseData clears the static
 * list, and showPictureMenu shows a dialog built from the pic_items array.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.obtalin.R;
import com.obtalin.adapter.CacheFragmentAdapter;
import com.obtalin.fragments.PictureFragment;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public ViewPager viewPager;
    public TextView titleView;
    public int totalCount;
    /**
     * Shared between start and initContent, so it holds the list from the latest start until a
     * PictureActivity is released.
     */
    public static final ArrayList<PhotoInfo> pendingPictures = new ArrayList<>();

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_picture);
        viewPager = (ViewPager) findViewById(R.id.picture_viewpager);
        viewPager.addOnPageChangeListener(this);

        Intent intent = getIntent();
        // A local copy keeps the pages and the action listeners working after the static list is
        // cleared.
        final ArrayList<PhotoInfo> pictures = new ArrayList<>(pendingPictures);
        titleView = (TextView) findViewById(R.id.action_title);

        View more = findViewById(R.id.action_right);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new PictureClickListener(this, pictures));
        more.setOnLongClickListener(new PictureLongClickListener(this, pictures));

        int size = pictures.size();
        // With no pictures no adapter is set, and the title shows a total of 0.
        if (size == 0) {
            String title = getString(R.string.total_picture, 0);
            titleView.setText(title);
        } else {
            ArrayList<Bundle> pictureBundles = new ArrayList<>();
            for (int index = 0; index < size; ++index) {
                Bundle bundle = new Bundle();
                bundle.putString("url", pictures.get(index).url);
                bundle.putString("thumbnail", pictures.get(index).thumb);

                pictureBundles.add(bundle);
            }

            CacheFragmentAdapter fragmentAdapter = new CacheFragmentAdapter(getSupportFragmentManager(), pictureBundles, PictureFragment.class);
            viewPager.setAdapter(fragmentAdapter);

            // The title uses a 1-based position: opening at position 2 of 5 pictures passes 3 and
            // 5 to picture_position.
            int position = intent.getIntExtra("position", 0);
            viewPager.setCurrentItem(position);
            String title = getString(R.string.picture_position, position + 1, size);
            titleView.setText(title);
            // totalCount is set only when there are pictures; onPageSelected uses it to rebuild
            // the same title.
            totalCount = size;
        }
    }

    @Override
    public final void releaseData() {
        if (viewPager != null) {
            viewPager.removeAllViews();
        }
        pendingPictures.clear();
    }

    // 设置图片列表并打开图片浏览页
    public static void start(int position, List<PhotoInfo> pictureList) {
        // Cleared first, so a null or empty list opens the screen with no pictures.
        pendingPictures.clear();
        if (pictureList != null && pictureList.size() > 0) {
            pendingPictures.addAll(pictureList);
        }
        // The intent is built on the top activity, because start is static and has no context of
        // its own.
        BaseActivity activity = ActivityManager.getInstance().getTopActivity();
        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putExtra("position", position);
        ActivityManager.startCurrentActivity(intent);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        String title = getString(R.string.picture_position, position + 1, totalCount);
        titleView.setText(title);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    public static void showPictureMenu(final PictureActivity activity, final ArrayList<PhotoInfo> pictures) {
        // The dialog's items come from the pic_items array, and PictureSaveItemListener gets the
        // activity, the pictures and the dialog to handle a choice.
        AttenDialogFragment attenDialog = AttenDialogFragment.newInstance(activity.getResources().getStringArray(R.array.pic_items), null);
        attenDialog.itemClickListener = new PictureSaveItemListener(activity, pictures, attenDialog);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(attenDialog, "AttenDialogFragment");
        transaction.commitAllowingStateLoss();
    }
}
