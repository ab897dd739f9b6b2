/*
 * Lets the user pick a target group for one friend and saves the move. newInstance stores the
 * friend's uid and current group id in the arguments, and onCreate reads them into friendUid,
 * originalGroupId and selectedGroupId, so the current group starts checked. Tapping a row only
 * changes selectedGroupId and redraws the checkmarks. Save sends friend.changeFriendGroup when the
 * selection differs and the uid is positive, and otherwise just pops back. On a successful reply
 * the friend is moved between the friendsByGroup lists of IMFriendsManager, listeners are
 * notified, and the fragment pops itself off the back stack.
 */
package com.obtalin.im.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.SimpleListFragment;
import com.obtalin.im.model.IMFriend;
import com.obtalin.im.model.IMFriendGroup;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.ServerReply;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 将好友移动到指定分组
 */
public class IMGroupMoveToFragment extends SimpleListFragment
        implements SongDataMgr.DataListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String UID = "UID";
    private static final String GROUP_ID = "GROUP_ID";
    public SongDataMgr dataManager;
    public IMFriendsManager friendsManager;
    public int friendUid;
    public int originalGroupId;
    /**
     * Starts at 0, and onCreate overwrites it with the original group when arguments are present.
     */
    public int selectedGroupId = 0;
    public TextView loadingTitle;
    public View loadingView;

    public static IMGroupMoveToFragment newInstance(int friendUid, int friendGroupId) {
        IMGroupMoveToFragment fragment = new IMGroupMoveToFragment();
        Bundle bundle = createArguments(true, false, false,
                ResUtils.getString(R.string.friend_group_moving_target_empty));
        bundle.putInt(UID, friendUid);
        bundle.putInt(GROUP_ID, friendGroupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean shouldInterceptBack() {
        FragmentManager fm = getFragmentManager();
        if (null != fm) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();
        // Only the SongDataMgr listener is registered by this fragment, so it is the only one
        // removed here.
        dataManager.unregisterListener(this);
    }

    @Override
    public void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);
        dataManager = SongDataMgr.getInstance();
        DataFilter filter = new DataFilter("friend.changeFriendGroup");
        dataManager.registerListener(this, filter);

        friendsManager = IMFriendsManager.getInstance();

        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                IMFriendGroup group = (IMFriendGroup) dataAdapter.getItem(pos);
                // Selecting a row only updates the local field, and nothing is sent until Save.
                // notifyDataSetChanged rebinds every row so the previous checkmark clears.
                if (null != group) {
                    selectedGroupId = group.groupId;
                    dataAdapter.notifyDataSetChanged();
                }
            }

        };

        loadingView = findViewOrNull(R.id.loading);
        loadingTitle = loadingView.findViewById(R.id.title);

        TextView titleView = findViewOrNull(R.id.action_title);
        titleView.setText(R.string.friend_choose_group);

        bindClickById(R.id.action_back, v -> {
            FragmentManager fm = getFragmentManager();
            if (null != fm) fm.popBackStack();
        });
        TextView saveView = bindClickById(R.id.action_right, v -> {
            // Example: for a friend in group 3, picking group 3 again sends nothing and just pops
            // back, while picking group 5 sends the request. A friendUid of 0, which comes from
            // missing arguments, also just pops back.
            if (selectedGroupId != originalGroupId && friendUid > 0) {
                String msg = getString(R.string.saving);
                loadingTitle.setText(msg);
                loadingView.setVisibility(View.VISIBLE);
                dataManager.request(null, "friend.changeFriendGroup",
                        "cmd", "friend.changeFriendGroup",
                        "group", String.valueOf(selectedGroupId),
                        "friendUid", String.valueOf(friendUid));
            } else
                shouldInterceptBack();
        });
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
        BaseFragment.initActionBar(view);
    }

    @Override
    public IAsyncDataSource<List<IMFriendGroup>> createDataSource() {
        return new MovableGroupSource();
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_friends_group_manage;
    }

    @Override
    public void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        int dividerL = Util.dpToPxContext(getActivity(), 16);
        controller.addItemDecoration(new DividerItemDecoration(true,
                new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                dividerL, dividerL,
                Util.dpToPxContext(getActivity(), 0.5f), false));
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_simple_list_action_bar;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            friendUid = bundle.getInt(UID, 0);
            // The chained assignment makes both fields equal at the start, so Save does nothing
            // until a different group is chosen.
            originalGroupId = selectedGroupId = bundle.getInt(GROUP_ID, 0);
        }
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, Object o, int position, int viewType) {
        IMFriendGroup item = (IMFriendGroup) o;
        ImageView iconView = holder.findView(R.id.icon);
        TextView textView = holder.findView(R.id.text);
        // Every row gets one of the two images, so a recycled holder never keeps a stale
        // checkmark.
        if (selectedGroupId == item.groupId) {
            iconView.setImageResource(R.drawable.ck_button_checked);
        } else {
            iconView.setImageResource(R.drawable.ck_button_normal);
        }
        textView.setText(item.name);
    }

    @Override
    public void onError(String url, ResponseError error) {
        // The overlay is hidden but the selection is kept, so Save can be pressed again.
        loadingView.setVisibility(View.GONE);
        StatusCodeUtils.showVolleyError(error);
    }

    @Override
    public void onSuccess(Object o, String url) {
        // The target group id is taken from the request URL and not from the response body.
        HashMap<String, String> params = SongDataMgr.parseKeyValues(url);
        String cmd = params.get("cmd");
        if ("friend.changeFriendGroup".equals(cmd)) {
            JSONObject response = (JSONObject) o;
            if (ServerReply.succeeded(response)) {
                String group = params.get("group");
                // groupId defaults to -1 when the group parameter is missing or not a number.
                int groupId = -1;
                try {
                    groupId = Integer.parseInt(group);
                } catch (Exception ignored) {
                }


                IMFriendsManager friendsManager = this.friendsManager;
                SparseArray<List<IMFriend>> groupFriends = friendsManager.friendsByGroup;
                // take the friend out of the original group
                IMFriend friend = null;
                // The friend is looked up by uid only in the original group's list. The loop
                // breaks right after removing the friend, so index shifting does not matter.
                List<IMFriend> oldFriends = groupFriends.get(originalGroupId);
                if (oldFriends != null && oldFriends.size() > 0) {
                    int size = oldFriends.size();
                    for (int i = 0; i < size; i++) {
                        IMFriend candidate = oldFriends.get(i);
                        if (candidate.uid == friendUid) {
                            oldFriends.remove(i);
                            friend = candidate;
                            break;
                        }
                    }
                }
                // If the friend is not found, the local lists stay unchanged and no listeners are
                // notified, but the fragment still pops after the successful reply.
                if (null != friend) {
                    // The friend's own groupId is updated, the target list is created on demand,
                    // and the friend is appended at its end.
                    friend.groupId = groupId;
                    List<IMFriend> newFriends = groupFriends.get(groupId);
                    if (newFriends == null) {
                        newFriends = new ArrayList<>();
                        groupFriends.put(groupId, newFriends);
                    }
                    newFriends.add(friend);
                    friendsManager.notifyListeners();
                }
                // The fragment leaves the screen after any successful reply, whether or not a
                // local move happened.
                FragmentManager fm = getFragmentManager();
                if (null != fm)
                    fm.popBackStack();
            }
            // The overlay is hidden for both successful and failed replies of this command. Other
            // commands leave it untouched.
            loadingView.setVisibility(View.GONE);
        }
    }

}
