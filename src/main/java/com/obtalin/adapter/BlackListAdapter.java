/*
 * Recycler adapter for block-list entries, each row showing avatar, name, sign and an action
 * button. The adapter itself listens to the button. bindItem stores the row's BlackListInfo as the
 * button's tag, and onClick reads it back and passes it to clickListener.
 */
package com.obtalin.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.model.gson.BlackListInfo;
import com.obtalin.util.ImageUtil;

public class BlackListAdapter extends BaseRecyclerAdapter<BlackListInfo> implements View.OnClickListener {
    public BlackListAdapter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Declared as Object but cast to OnAdapterClickListener on click, so any value stored here
     * must implement that interface.
     */
    public Object clickListener;
    public interface OnAdapterClickListener {
        public void onHandleClick(BlackListInfo item);
    }

    @Override
    public final void bindItem(Holder holder, BlackListInfo item, int position, int viewType) {
        AvatarView avatar = holder.findView(R.id.avatar);
        TextView name = holder.findView(R.id.tv_name);
        TextView handle = holder.findView(R.id.tv_handle);
        TextView introduction = holder.findView(R.id.tv_introduction);

        handle.setTag(item);
        handle.setOnClickListener(this);

        name.setText(item.name);
        avatar.setUid(item.uid);
        avatar.loadAvatar(getGlideManager(), ImageUtil.getUserImageUrl(item.uid));

        int blackListType = item.blackListType;
        // Resources come from the fragment when it is set, otherwise from the activity. Type 2
        // shows the to_black_list text, and every other value shows the removal text.
        Resources resources = fragment != null ? fragment.getResources() : activity.getResources();
        handle.setText(blackListType == 2 ? resources.getString(R.string.to_black_list) :
                resources.getString(R.string.remove_from_black_list));

        // An empty sign clears the recycled view's previous text.
        if(!TextUtils.isEmpty(item.sign)) {
            introduction.setText(item.sign);
        } else {
            introduction.setText("");
        }
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.item_black_list;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_handle) {
            // The tag check skips clicks on a button whose tag holds no BlackListInfo.
            if(v.getTag() instanceof BlackListInfo) {
                BlackListInfo object = (BlackListInfo)v.getTag();
                if(clickListener != null) {
                    ((OnAdapterClickListener)clickListener).onHandleClick(object);
                }
            }
        }
    }
}
