/*
 * Binds UserTitle rows. Each row shows the title's name, the image at its url, and firstTime as a
 * year and month.
 */
package com.obtalin.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;
import com.obtalin.model.UserTitle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserTitleAdapter extends BaseRecyclerAdapter {

    public UserTitleAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final void bindItem(Holder holder, Object data, int position, int viewType) {
        UserTitle title = (UserTitle) data;
        ImageView imgDisplay = (ImageView) holder.findView(R.id.img_display);
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time);
        tvName.setText(title.name);
        // A firstTime of 0 or less leaves the time blank. A positive value in seconds is
        // multiplied by 1000 to get milliseconds and printed as "yyyy.MM" in the default locale,
        // so the day and time are dropped.
        long firstTime = title.firstTime;
        // firstTime is in seconds
        tvTime.setText(firstTime > 0L
                ? new SimpleDateFormat("yyyy.MM", Locale.getDefault()).format(new Date(firstTime * 1000L))
                : "");
        getGlideManager().load(title.url).into(imgDisplay);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.item_my_designation;
    }
}
