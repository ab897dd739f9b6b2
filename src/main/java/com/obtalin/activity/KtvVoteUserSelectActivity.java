/*
 * Edits a list of user ids for a vote. The ids arrive in the "USERS" intent extra, show as rows
 * with a remove button, and go back as the result under the same key. A SearchFriendsController
 * finds more users and uses the adapter as its ButtonBinder, so each search hit gets an add or
 * already-added label, and accepting one appends it to the list. Back first leaves an active
 * search; otherwise the current list is returned with RESULT_OK.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.adapter.SearchUserAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.controller.BaseSearchController;
import com.obtalin.im.controller.SearchFriendsController;
import com.obtalin.ktv.SimpleUserManager;
import com.obtalin.ktv.beans.SimpleUserInfo;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class KtvVoteUserSelectActivity extends BaseActivity {

    public SearchFriendsController searchController;
    public VoteUserAdapter userAdapter;

    @Override
    public final boolean handleBackPressed() {
        // While a search is active, back leaves the search first
        if (searchController.loadStatus != 0) {
            searchController.onSearchStarted();
            return true;
        }
        Intent intent = new Intent();
        // The list is copied into a new ArrayList<Integer> because the extra needs that type;
        // later edits to the adapter do not change the result.
        intent.putIntegerArrayListExtra("USERS", new ArrayList<Integer>(userAdapter.dataList));
        setResult(RESULT_OK, intent);
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ktv_vote_user_select);
        ArrayList<Integer> users = null;
        Intent intent = getIntent();
        if (intent != null) {
            users = intent.getIntegerArrayListExtra("USERS");
        }
        userAdapter = new VoteUserAdapter(this);
        if (users != null) {
            // A missing extra leaves the list empty, so going back without adding anyone returns
            // an empty list.
            userAdapter.dataList.addAll(users);
        }
        searchController = new SearchFriendsController(this);
        // Giving the controller this adapter ties its add buttons to the same dataList that the
        // rows display.
        searchController.buttonBinder = userAdapter;
        RecyclerView recyclerView = findViewById(R.id.im_add_fri_layout);
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(true, new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                0, 0, Util.dpToPxContext(this, 0.5F), false));
        recyclerView.setAdapter(userAdapter);

        setTitle(R.string.vote_add_users);

    }

    @Override
    public final void releaseData() {
        // Undoes the controller's registrations with SongDataMgr, using its businessId, and with
        // EventBus when the screen is released.
        BaseSearchController controller = searchController;
        SongDataMgr.getInstance().removeListener(controller.businessId);
        EventBus.getDefault().unregister(controller);
    }

    public static final class VoteUserAdapter extends BaseRecyclerAdapter implements View.OnClickListener, SearchUserAdapter.ButtonBinder {

        public VoteUserAdapter(FragmentActivity a) {
            super(a);
        }

        @Override
        public final int getLayoutRes(int type) {
            return R.layout.item_ktv_vote_user_select;
        }

        @Override
        public final void bindItem(Holder holder, Object object, int position, int type) {
            // Each item is a boxed uid; the button's tag carries it so onClick knows which row to
            // drop.
            int uid = (Integer) object;
            AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
            TextView nickView = (TextView) holder.findView(R.id.nick);
            View btn = holder.findView(R.id.btn);
            avatarView.setUid(uid);
            avatarView.loadAvatar(getGlideManager(), uid);
            btn.setTag((Integer) object);
            btn.setOnClickListener(this);
            // Nicknames are looked up in SimpleUserManager first, then in UserInfoManager, and
            // otherwise the uid itself is shown, so uid 1234 with neither cached shows "1234".
            SimpleUserInfo simpleUserInfo = SimpleUserManager.getInstance().getUserInfo(uid);
            if (simpleUserInfo != null) {
                nickView.setText(simpleUserInfo.nickname);
            } else {
                UserInfo info = UserInfoManager.getInstance().getUserInfo(uid);
                if (info != null) {
                    nickView.setText(info.nickname);
                } else {
                    nickView.setText(String.valueOf(uid));
                }
            }
        }

        @Override
        public final void onClick(View view) {
            Object tag = view.getTag();
            if (!(tag instanceof Integer)) {
                return;
            }
            int uid = (Integer) tag;
            // The scan compares by value because uid is an int, and it stops at the first match,
            // so a uid that appears twice in the intent loses only one row per tap.
            for (int i = 0, size = dataList.size(); i < size; i++) {
                if ((Integer) dataList.get(i) == uid) {
                    dataList.remove(i);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }

        @Override
        public final String getAcceptText() {
            return ResUtils.getString(R.string.vote_user_add);
        }

        @Override
        public final String getPendingText() {
            return ResUtils.getString(R.string.vote_user_add_aready);
        }

        @Override
        public final boolean isAcceptable(int uid) {
            // contains boxes uid into an Integer, so the check matches by value; a false result
            // means the uid is already listed.
            return !dataList.contains(uid);
        }

        @Override
        public final void onAccept(int uid) {
            // The repeated check keeps duplicates out even if onAccept is called for a uid already
            // present; the new row is announced at the last index.
            if (!dataList.contains(uid)) {
                dataList.add(uid);
                notifyItemInserted(dataList.size() - 1);
            }
        }
    }

}
