package com.obtalin.activity;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bumptech.glide.RequestBuilder;
import com.obtalin.R;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.model.PhotoInfo;
import com.obtalin.util.TipHelper;

import java.io.File;
import java.util.ArrayList;

public final class PictureSaveItemListener implements AttenDialogFragment.OnItemClickListener {

    public final PictureActivity activity;
    public final ArrayList photos;
    public final AttenDialogFragment dialog;

    public PictureSaveItemListener(PictureActivity activity, ArrayList photos, AttenDialogFragment dialog) {
        this.activity = activity;
        this.photos = photos;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, Parcelable id) {
        // Only position 0 is handled; any other position leaves the dialog open.
        if (position == 0) {
            PictureActivity activity = this.activity;
            int curPage = activity.viewPager.getCurrentItem();
            String url = ((PhotoInfo) photos.get(curPage)).url;
            // An empty or null URL fails at once and closes the dialog here, because no target
            // will be started to close it.
            if (TextUtils.isEmpty(url)) {
                TipHelper.showStringRes(R.string.save_file_failed, Toast.LENGTH_SHORT);
                dialog.dismiss();
                return;
            }

            RequestBuilder<File> builder = activity.getRequestManager().asFile().load(url);
            builder.into(new PictureSaveTarget(this, url));
        }
    }
}
