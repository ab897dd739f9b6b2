/*
 * Lists user accounts passed in the "DATA" argument below a header, one checkbox per row, and
 * signs in through Facebook as the checked account. Selection is single and held in
 * selectedPosition: a row tap sets it and redraws all rows, and bindItem draws each checkbox
 * checked or normal by comparing against it. The commit button combines the current Facebook
 * access token with the chosen user's id and hands them to LoginController.
 */
package com.obtalin.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.braderix.login.LoginWay;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.controller.LoginController;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FacebookRebindFragment extends SimpleListFragment implements View.OnClickListener {
    /**
     * Starts at 0 so the first reported position is checked before any tap; the same value is used
     * with getItem on commit.
     */
    public int selectedPosition = 0;

    @Override
    public void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);

        Bundle args = getArguments();
        View header = View.inflate(getActivity(), R.layout.item_user_bind_header, null);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));
        // Sets the header on the adapter before data is loaded.
        dataAdapter.headerView = header;
        if (args != null) {
            ArrayList<SimpleUserInfo> infoList = args.getParcelableArrayList("DATA");
            // Rows come from the "DATA" parcelable list; without arguments, the list only gets the
            // header.
            dataAdapter.replaceData(infoList);
            dataAdapter.notifyDataSetChanged();
        }

        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                selectedPosition = position;
                // A full refresh redraws the old checked row as unchecked and the new one as
                // checked.
                dataAdapter.notifyDataSetChanged();
            }
        };

        findViewOrNull(R.id.action_back).setVisibility(View.INVISIBLE);
        ((TextView) findViewOrNull(R.id.action_title)).setText(R.string.facebook_rebind_title);
        bindClickById(R.id.btn_commit, this);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_user_bind;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_facebook_rebind;
    }

    @Override
    public IAsyncDataSource<List<SimpleUserInfo>> createDataSource() {
        // Supplies no async data source, so rows are not loaded from elsewhere.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_commit) {
            SimpleUserInfo user = (SimpleUserInfo) dataAdapter.getItem(selectedPosition);
            // When no item exists at the selected position, commit does nothing.
            if (user != null) {
                LoginWay loginWay = LoginWay.fromName("Facebook");
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // Without a current Facebook token, no login is attempted; otherwise the token and
                // the selected user's id become the login parameters.
                if (accessToken != null) {
                    loginWay.setParams(accessToken.getToken(), String.valueOf(user.userId));
                    LoginController.getInstance().login(loginWay);
                }
            }

        }
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, Object object, int position, int
            realItemViewType) {
        SimpleUserInfo item = (SimpleUserInfo) object;
        AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
        TextView uidView = (TextView) holder.findView(R.id.uid);
        TextView nickView = (TextView) holder.findView(R.id.nick);
        ImageView checkBox = (ImageView) holder.findView(R.id.checkbox);

        uidView.setText(String.valueOf(item.userId));
        nickView.setText(item.nickname);
        Glide.with(this).load(item.avatarUrl).placeholder(R.drawable.default_avatar).into(avatarView);
        // Exactly one row, the one at selectedPosition, shows the checked image.
        if (selectedPosition == position) {
            checkBox.setImageResource(R.drawable.ck_button_checked);
        } else {
            checkBox.setImageResource(R.drawable.ck_button_normal);
        }
    }

    @Override
    public void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // Draws a divider 0.5dp thick, converted to pixels for the current display.
        controller.addItemDecoration(new DividerItemDecoration(true, new
                ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)), Util.dpToPxContext(getActivity(), 0.5f),
                true, false));
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
    }
}
