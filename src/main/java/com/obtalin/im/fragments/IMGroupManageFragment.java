/*
 * Lets the user create, rename and delete friend groups in a list built from the shared
 * IMFriendsManager groups. Each action opens an InputDialog, shows the loading overlay and sends a
 * request through SongDataMgr. onSuccess recovers the command and parameters from the request URL,
 * applies the change to friendsManager.friendGroups and friendsByGroup, then calls
 * notifyListeners. Because this fragment is itself a manager listener, that call comes back to
 * onDataChanged, which reloads the adapter. Only groups with a positive id can be renamed or
 * deleted. dataManager and friendsManager are assigned in initLazyView, and onLazyViewDestroyed
 * relies on them to unregister.
 */
package com.obtalin.im.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.dialog.InputDialog;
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
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IMGroupManageFragment extends SimpleListFragment
        implements SongDataMgr.DataListener, IMFriendsManager.Listener {
    public SongDataMgr dataManager;
    public IMFriendsManager friendsManager;
    /**
     * Overlay title and container, set while a request is pending and hidden again in onError and
     * onSuccess.
     */
    public TextView loadingTitle;
    public View loadingView;

    @Override
    public void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();
        // Both registrations are dropped so that request results and data-change callbacks stop
        // reaching handlers that touch views of a destroyed layout.
        dataManager.unregisterListener(this);
        friendsManager.listeners.remove(this);
    }

    @Override
    public void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);
        // The layout must contain the loading view, because the next line dereferences it without
        // a null check.
        loadingView = findViewOrNull(R.id.loading);
        loadingTitle = loadingView.findViewById(R.id.title);
        // A header row built from the same item layout as the groups serves as the entry for
        // adding a new group.
        View headerView = View.inflate(view.getContext(), R.layout.item_friends_group_manage, null);
        // The hint text is formatted with the same 20 that is passed to the dialog. The callback
        // returns false for an empty name after showing a toast, and true once the request has
        // been sent.
        headerView.setOnClickListener(v -> InputDialog.newInstance(getString(R.string.friend_group_add),
                getString(R.string.friend_group_name_hint, 20), null, 20,
                newName -> {
                    if (TextUtils.isEmpty(newName)) {
                        TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
                        return false;
                    }
                    String msg = getString(R.string.friend_group_adding);
                    loadingTitle.setText(msg);
                    loadingView.setVisibility(View.VISIBLE);
                    // The "cmd" pair is what onSuccess reads back from the URL to route the reply.
                    // The new group itself is taken from the response data rather than from these
                    // parameters.
                    dataManager.request(null, "friend.createGroup",
                            "cmd", "friend.createGroup",
                            "name", newName);
                    return true;
                }).show(getChildFragmentManager(), "new_friend_group_dialog"));
        headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dataAdapter.headerView = headerView;

        TextView titleView = findViewOrNull(R.id.action_title);
        titleView.setText(R.string.im_menu_manage_group);

        // getFragmentManager returns null when the fragment is not attached, and in that case the
        // click does nothing.
        bindClickById(R.id.action_back, v -> {
            FragmentManager fm = getFragmentManager();
            if (null != fm)
                fm.popBackStack();
        });

        dataManager = SongDataMgr.getInstance();
        // The filter names the three commands that onSuccess handles, and results for those
        // requests are delivered to this fragment.
        DataFilter filter = new DataFilter("friend.createGroup");
        filter.add("friend.editGroup");
        filter.add("friend.delGroup");
        dataManager.registerListener(this, filter);

        friendsManager = IMFriendsManager.getInstance();
        // The contains check keeps a repeated initLazyView from adding this fragment twice, which
        // would otherwise make every notifyListeners call refresh the list twice.
        if (!friendsManager.listeners.contains(this)) {
            friendsManager.listeners.add(this);
        }

        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                final IMFriendGroup group = (IMFriendGroup) dataAdapter.getItem(pos);
                // Groups with an id of 0 or below are fixed and ignore taps, matching bindItem,
                // which gives them no delete icon.
                if (group.groupId > 0) {
                    // The dialog is prefilled with the current name, and empty input is rejected
                    // the same way as in the create dialog.
                    InputDialog.newInstance(getString(R.string.friend_group_name_modify),
                            getString(R.string.friend_group_name_hint, 20), group.name, 20,
                            newName -> {
                                if (TextUtils.isEmpty(newName)) {
                                    TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
                                    return false;
                                }
                                String msg = getString(R.string.friend_group_modifying);
                                loadingTitle.setText(msg);
                                loadingView.setVisibility(View.VISIBLE);
                                // The edit reply is not read for data. onSuccess takes both the
                                // group id and the new name back from these URL parameters.
                                dataManager.request(null, "friend.editGroup",
                                        "cmd", "friend.editGroup",
                                        "group", String.valueOf(group.groupId),
                                        "name", newName);
                                return true;
                            }).show(getChildFragmentManager(), "new_friend_group_dialog");
                }
            }

        };
        BaseFragment.initActionBar(view);
    }

    @Override
    public IAsyncDataSource<List<IMFriendGroup>> createDataSource() {
        return new GroupListSource();
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_friends_group_manage;
    }

    @Override
    public void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // 16dp is converted to pixels and passed twice to the divider decoration, along with a
        // 0.5dp size.
        int dividerL = Util.dpToPxContext(getActivity(), 16);
        controller.addItemDecoration(new DividerItemDecoration(true,
                new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                dividerL, dividerL,
                Util.dpToPxContext(getActivity(), 0.5f), false));
        setPageBackgroundColor(ResUtils.getColor(R.color.def_body_bg));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_simple_list_action_bar;
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, Object o, int position, int viewType) {
        IMFriendGroup item = (IMFriendGroup) o;
        ImageView iconView = holder.findView(R.id.icon);
        TextView textView = holder.findView(R.id.text);
        // Holders are recycled, so both branches set the icon's visibility. INVISIBLE keeps the
        // icon's space, so the text of fixed groups stays aligned with the deletable rows.
        if (item.groupId > 0) {
            iconView.setImageResource(R.drawable.im_icon_delete);
            iconView.setVisibility(View.VISIBLE);
            iconView.setOnClickListener(v -> {
                // The dialog works only as a confirmation. Its input result is ignored, and
                // confirming always sends the delete request for the group captured by this
                // binding.
                InputDialog.newInstance(getString(R.string.friend_group_delete),
                        getString(R.string.friend_group_delete_title), null, 20,
                        result -> {
                            String msg = getString(R.string.friend_group_deleting);
                            loadingTitle.setText(msg);
                            loadingView.setVisibility(View.VISIBLE);
                            dataManager.request(null, "friend.delGroup",
                                    "cmd", "friend.delGroup",
                                    "group", String.valueOf(item.groupId));
                            return true;
                        }).show(getChildFragmentManager(), "delete_friend_group_dialog");

            });
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }
        textView.setText(item.name);
    }

    @Override
    public void onError(String url, ResponseError error) {
        // Any failure of the three commands hides the overlay, and local data stays unchanged.
        loadingView.setVisibility(View.GONE);
        StatusCodeUtils.showVolleyError(error);
    }

    @Override
    public void onSuccess(Object o, String url) {
        // The command and its parameters come from the request URL and not from the response, so
        // one handler can tell create, edit and delete replies apart.
        HashMap<String, String> params = SongDataMgr.parseKeyValues(url);
        String cmd = params.get("cmd");
        if ("friend.createGroup".equals(cmd)) {//create
            JSONObject response = (JSONObject) o;
            if (ServerReply.succeeded(response)) {
                JSONObject data = response.optJSONObject("data");
                // If parsing yields null, the list is left as it is, but the overlay is still
                // hidden at the end of the method.
                IMFriendGroup friendGroup = IMFriendGroup.parse(data);
                if (null != friendGroup) {
                    List<IMFriendGroup> friendGroups = friendsManager.friendGroups;
                    // insert right after the last group whose id is not negative
                    int insertIndex = 0;
                    // Example: ids [0, 5, 7, -1, -2] are scanned from the end, and the first
                    // non-negative id is 7 at index 2, so insertIndex is 3. The new group then
                    // lands before the negative-id groups. An empty list, or one with only
                    // negative ids, inserts at 0.
                    if (friendGroups.size() > 0) {
                        for (int i = friendGroups.size() - 1; i >= 0; i--) {
                            if (friendGroups.get(i).groupId >= 0) {
                                insertIndex = i + 1;
                                break;
                            }
                        }
                    }
                    friendGroups.add(insertIndex, friendGroup);
                    // notifyListeners reaches onDataChanged in this fragment as well as any other
                    // registered listener.
                    friendsManager.notifyListeners();
                }
            }
        } else if ("friend.editGroup".equals(cmd)) {
            JSONObject response = (JSONObject) o;
            if (ServerReply.succeeded(response)) {
                String group = params.get("group");
                // groupId stays -1 when the group parameter is missing or not a number, and the
                // check below then skips the local update.
                int groupId = -1;
                try {
                    groupId = Integer.parseInt(group);
                } catch (Exception ignored) {
                }
                String newName = params.get("name");
                if (groupId > 0) {
                    List<IMFriendGroup> friendGroups = friendsManager.friendGroups;
                    // The scan renames the first match from the end. If no group matches,
                    // listeners are still notified and nothing changes.
                    for (int i = friendGroups.size() - 1; i >= 0; i--) {
                        IMFriendGroup friendGroup = friendGroups.get(i);
                        if (friendGroup.groupId == groupId) {
                            friendGroup.name = newName;
                            break;
                        }
                    }
                    friendsManager.notifyListeners();
                }
            }


        } else if ("friend.delGroup".equals(cmd)) {
            JSONObject response = (JSONObject) o;
            if (ServerReply.succeeded(response)) {
                String group = params.get("group");
                int groupId = -1;
                try {
                    groupId = Integer.parseInt(group);
                } catch (Exception ignored) {
                }

                if (groupId > 0) {
                    // friendsByGroup maps a group id to its friends. The removed group's members
                    // must be re-homed in this map as well as dropping the group entry.
                    SparseArray<List<IMFriend>> groupFriends = friendsManager.friendsByGroup;
                    List<IMFriendGroup> friendGroups = friendsManager.friendGroups;
                    for (int i = friendGroups.size() - 1; i >= 0; i--) {
                        if (friendGroups.get(i).groupId == groupId) {
                            friendGroups.remove(i);
                            break;
                        }
                    }
                    if (groupId > 0) {
                        // friends of the deleted group move to group 0
                        List<IMFriend> defaultFriends = groupFriends.get(0);
                        // Group 0 gets a list on demand so that the moved friends always have
                        // somewhere to go.
                        if (defaultFriends == null) {
                            defaultFriends = new ArrayList<>();
                            groupFriends.put(0, defaultFriends);
                        }
                        // Example: if group 5 holds 3 friends, group 0 gains those 3 and group 5's
                        // list is emptied. The empty list stays in the SparseArray under id 5.
                        List<IMFriend> removedFriends = groupFriends.get(groupId);
                        if (removedFriends != null && !removedFriends.isEmpty()) {
                            defaultFriends.addAll(removedFriends);
                            removedFriends.clear();
                        }
                    }
                    friendsManager.notifyListeners();
                }
            }
        }
        // This runs for every callback that reaches this method, including failed replies and
        // unmatched commands, so the overlay never stays up after a response.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDataChanged() {
        // This passes the manager's list object itself, whereas GroupListSource hands over a copy.
        dataAdapter.replaceData(friendsManager.friendGroups);
        dataAdapter.notifyDataSetChanged();
    }
}
