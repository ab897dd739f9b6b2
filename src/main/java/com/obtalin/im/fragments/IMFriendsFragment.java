/*
 * Shows friend groups and their friends in an expandable list, and lets the user search them or
 * act on a tapped friend. onViewCreated binds FriendsAdapter directly to IMFriendsManager's
 * friendGroups and friendsByGroup collections and registers the fragment as a manager listener.
 * onDataChanged then refreshes the list and switches the loading wrapper between content, loading
 * and error; onDestroyView unregisters the fragment. filter replaces the adapter's data with one
 * synthetic result group while a search key is present, and restores the manager's collections
 * when the key is cleared. TYPE_FOR picks what a row does: 2 toggles checkboxes, 1 with shared
 * content sends or forwards that content, and anything else opens a chat, inside the KTV chat
 * panel when the parent IMFragment is in a KTV room.
 */
package com.obtalin.im.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.controller.SearchTextWatcher;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.ShareToFriendDialog;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.IMFriend;
import com.obtalin.im.model.IMFriendGroup;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.ktv.fragments.KtvIMFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.template.LoadingViewWrapper;
import com.obtalin.util.Alert;
import com.obtalin.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IMFriendsFragment extends com.obtalin.fragments.BaseFragment implements IMFriendsManager.Listener {
    /**
     * Key of the synthetic group that filter builds, used both as its groupId and as its key in
     * the children map.
     */
    private static final int GROUP_MY_FRIEND_ID = -1000; // 搜索结果分组 id

    public ExpandableListView listView;
    public FriendsAdapter adapter;
    public EditText searchEdit;
    public View deleteAllView;
    public View searchTipView;

    /**
     * Row mode read from TYPE_FOR: 2 selects multi-choice, 1 with non-null content shares that
     * content, and any other value opens a chat.
     */
    public int typeFor = 0;
    /**
     * Content to share when typeFor is 1; if it is null, a tap falls back to opening a chat.
     */
    public String content;
    /**
     * Share kind: 1 asks for confirmation and then forwards, while any other value opens
     * ShareToFriendDialog.
     */
    public int type;
    public IMFriendsManager friendsManager;
    public LoadingViewWrapper loadingWrapper;

    /**
     * Writes TYPE_FOR into the caller's bundle, or into a new one when null, so keys the caller
     * already set (content, type, DataChosen) reach onCreate and onViewCreated unchanged.
     */
    public static IMFriendsFragment newInstance(int forWhat,Bundle bundle){
        IMFriendsFragment fragment = new IMFriendsFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("TYPE_FOR", forWhat);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; missing keys fall back to 0 or null, which gives the plain
        // open-a-chat mode.
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeFor = arguments.getInt("TYPE_FOR", 0);
            content = arguments.getString("content");
            type = arguments.getInt("type", 0);
            arguments.getBoolean("IS_IN_KTV_ROOM", false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_im_friends, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so the manager stops calling onDataChanged
        // on a fragment whose views are gone.
        friendsManager.listeners.remove(this);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // The same singleton instance that the adapter constructor also stores, so both read one
        // shared manager.
        friendsManager = IMFriendsManager.getInstance();

        listView = (ExpandableListView) findViewOrNull(R.id.list);
        // The adapter gets references to the manager's own collections, not copies, so a manager
        // update appears once onDataChanged calls notifyDataSetChanged.
        adapter = new FriendsAdapter(this,typeFor == 2);
        adapter.groups = friendsManager.friendGroups;
        adapter.childrenMap = friendsManager.friendsByGroup;
        // In multi-choice mode, the uids passed in DataChosen are preselected; checkedStates
        // exists only here because the constructor creates it just for multiChoice.
        if (typeFor == 2) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                ArrayList<Integer> chosen = bundle.getIntegerArrayList("DataChosen");
                if (chosen != null) {
                    for (Integer id : chosen) {
                        adapter.checkedStates.put(id, true);
                    }
                }
            }
        }
        listView.setAdapter(adapter);

        searchTipView = findViewOrNull(R.id.im_contact_search_tv);
        deleteAllView = findViewOrNull(R.id.im_contact_del_all);
        // The listener reads searchEdit at click time, by which point it has been assigned below.
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                hideKeyboard(searchEdit);
            }
        });
        searchEdit = (EditText) findViewOrNull(R.id.im_contact_search_et);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the IME search action runs filter; other actions return false, so the default
        // editor handling still applies.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString();
                    filter(IMFriendsFragment.this, text);
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SearchTextWatcher(this, 1));

        // Empty-state text comes from tips_no_friends, and clicking the wrapper asks the manager
        // to reload.
        LoadingViewWrapper viewWrapper = new LoadingViewWrapper(0);
        String tip = getString(R.string.tips_no_friends);
        viewWrapper.emptyText = tip;
        loadingWrapper = viewWrapper;
        viewWrapper.bindView(findViewOrNull(R.id.friends_content), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendsManager.refresh();
            }
        });

        // The guard keeps a single registration, so each manager change triggers onDataChanged
        // only once for this fragment.
        if (!friendsManager.listeners.contains(this)) {
            friendsManager.listeners.add(this);
        }

        // Applies the manager's current state immediately instead of waiting for the next change
        // callback.
        onDataChanged();
    }

    /**
     * An empty or null key restores the full grouped list with its expansion state; any other key
     * shows the case-insensitive matches in one expanded result group.
     */
    public static void filter(IMFriendsFragment fragment, String key) {
        final ArrayList<IMFriendGroup> oldGroups = fragment.friendsManager.friendGroups;
        final SparseArray<List<IMFriend>> oldGroupChildren = fragment.friendsManager.friendsByGroup;
        if (TextUtils.isEmpty(key)) {
            // 展示所有的
            int size = oldGroups.size();
            // The flags are copied before the data swap because getGroupView rewrites each group's
            // isDefault with its expansion state on every draw.
            boolean[] states = new boolean[size];
            for (int i = 0; i < oldGroups.size(); i++) {
                IMFriendGroup group = oldGroups.get(i);
                states[i] = group.isDefault;
            }
            fragment.adapter.groups = oldGroups;
            fragment.adapter.childrenMap = oldGroupChildren;
            fragment.adapter.notifyDataSetChanged();
            // Re-applies the saved flags by index; for example, states {true, false} expands group
            // 0 and collapses group 1.
            for (int i = 0; i < size; i++) {
                if (states[i]) {
                    fragment.listView.expandGroup(i);
                } else {
                    fragment.listView.collapseGroup(i);
                }
            }
        } else {
            // 过滤
            key = key.toUpperCase();
            // A single group, marked isDefault, collects every match regardless of which original
            // group it came from.
            ArrayList<IMFriendGroup> newGroups = new ArrayList<>();
            IMFriendGroup myFriendGroup = new IMFriendGroup();
            myFriendGroup.isDefault = true;
            myFriendGroup.name = fragment.getString(R.string.search_result);
            myFriendGroup.groupId = GROUP_MY_FRIEND_ID;
            newGroups.add(myFriendGroup);

            SparseArray<List<IMFriend>> newGroupChildren = new SparseArray<>();
            List<IMFriend> myFriends = new ArrayList<>();
            newGroupChildren.put(GROUP_MY_FRIEND_ID, myFriends);
            for (int i = 0; i < oldGroups.size(); i++) {
                IMFriendGroup group = oldGroups.get(i);
                List<IMFriend> ofriends = oldGroupChildren.get(group.groupId);
                // Groups without a friend list, or with an empty one, add nothing to the result.
                if (ofriends == null || ofriends.size() <= 0) {
                    continue;
                }
                for (IMFriend friend : ofriends) {
                    boolean remarkMatch = false;
                    boolean friendNameMatch = false;
                    boolean uidMatch = false;
                    if (!TextUtils.isEmpty(friend.remark)
                            && friend.remark.toUpperCase().contains(key)) {
                        remarkMatch = true;
                    }
                    if (!TextUtils.isEmpty(friend.nickname)
                            && friend.nickname.toUpperCase().contains(key)) {
                        friendNameMatch = true;
                    }
                    // The uid is compared as decimal text, so key "12" matches uid 3120.
                    String uid = String.valueOf(friend.uid);
                    if (!TextUtils.isEmpty(uid)
                            && uid.toUpperCase().contains(key)) {
                        uidMatch = true;
                    }
                    // A friend is added when any one of remark, nickname or uid matches.
                    if (remarkMatch || friendNameMatch || uidMatch) {
                        myFriends.add(friend);
                    }
                }
            }
            int pos = myFriends.size();
            fragment.adapter.groups = newGroups;
            fragment.adapter.childrenMap = newGroupChildren;
            // Tells the list its previous data is no longer valid, because the whole group set has
            // just been replaced.
            fragment.adapter.notifyDataSetInvalidated();
            // Position 0 is always the result group in this branch, so it is expanded even with no
            // matches and then shows a count of 0.
            fragment.listView.expandGroup(0);
            // The keyboard is hidden only when at least one friend matched, so after an empty
            // result the user can keep typing.
            if (pos > 0) {
                fragment.hideKeyboard(fragment.searchEdit);
            }
        }
    }

    @Override
    public void onDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // State 1 shows content when groups already exist and loading otherwise; 2 shows content
        // even if empty; 3 shows the error view; any other value leaves the wrapper unchanged.
        switch (friendsManager.loadState) {
            case 1:
                if (friendsManager.friendGroups.size() > 0) {
                    loadingWrapper.showContent();
                } else {
                    loadingWrapper.showLoading();
                }
                break;
            case 2:
                loadingWrapper.showContent();
                break;
            case 3:
                loadingWrapper.showError();
                break;
        }
    }

    /**
     * Maps each IMFriendGroup in groups to the friend list stored under its groupId in
     * childrenMap, and builds group and friend rows from them; filter swaps both fields together.
     */
    public final class FriendsAdapter extends BaseExpandableListAdapter {
        public final boolean multiChoice;
        public final IMFriendsFragment fragment;
        public SparseArray<List<IMFriend>> childrenMap;
        /**
         * A raw list whose items are cast to IMFriendGroup wherever they are read.
         */
        public ArrayList groups;
        /**
         * Maps a friend uid to its checked flag; it is created only when multiChoice is true.
         */
        public SparseBooleanArray checkedStates;
        /**
         * Holds the confirmation dialog shown for a forward; the dialog's click listeners receive
         * this adapter.
         */
        public AlertDialog dialog;

        public FriendsAdapter(IMFriendsFragment fragment, boolean multiChoice) {
            this.multiChoice = multiChoice;
            this.fragment = fragment;
            // Sets the enclosing fragment's friendsManager to the same singleton that
            // onViewCreated stores.
            friendsManager = IMFriendsManager.getInstance();
            if (multiChoice) {
                checkedStates = new SparseBooleanArray();
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows handle clicks on itemLayout themselves, so the list never treats a child as
            // selectable.
            return false;
        }

        @Override
        public IMFriend getChild(int groupPosition, int childPosition) {
            IMFriendGroup group = (IMFriendGroup) groups.get(groupPosition);
            // A group with no entry in childrenMap yields null here.
            List<IMFriend> frs = childrenMap.get(group.groupId);
            if (frs != null) {
                return frs.get(childPosition);
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            IMFriend friend = getChild(groupPosition, childPosition);
            // Uses the friend's uid as the row id.
            return friend.uid;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final boolean multi = multiChoice;

            ChildHolder holder;
            // Holder pattern: child views are looked up once at inflate, and recycled rows reuse
            // them through the view tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_friend, null);
                holder = new ChildHolder();
                holder.avatar = convertView.findViewById(R.id.im_contact_item_icon);
                holder.contentView = convertView.findViewById(R.id.im_contact_item_content);
                holder.nameView = convertView.findViewById(R.id.im_contact_item_name);
                holder.itemLayout = convertView.findViewById(R.id.im_contact_item_layout);
                holder.checkBox = convertView.findViewById(R.id.im_chosen_cb);
                holder.ktvLayout = convertView.findViewById(R.id.im_enter_ktv_layout);
                holder.ktvTextView = convertView.findViewById(R.id.im_enter_ktv_tv);

                // Checkbox visibility is set only at inflate, which holds because multiChoice is
                // final for the adapter's lifetime.
                if (multi){
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            final IMFriend friend = getChild(groupPosition, childPosition);
            holder.avatar.setName(friend.nickname);
            holder.avatar.setUid(friend.uid);

            // A positive uid loads the friend's headUrl; zero or a negative uid shows the bundled
            // secretary icon instead.
            if (friend.uid > 0) {
                Glide.with(fragment).load(friend.headUrl).into(holder.avatar);
            } else {
                Glide.with(fragment).load(R.drawable.secretary_icon).into(holder.avatar);
            }

            // Click listeners are set again on every bind because a recycled row may now show a
            // different friend.
            if (multi) {
                final CheckBox checkBox = holder.checkBox;
                final int friendUid = friend.uid;
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the stored flag for this uid, defaulting to unchecked, so a uid
                        // seen for the first time becomes checked.
                        boolean isChecked = !checkedStates.get(friendUid, false);
                        checkedStates.put(friendUid, isChecked);
                        checkBox.setChecked(isChecked);
                    }
                });
                // The checkbox is re-read from checkedStates on every bind, so a recycled row does
                // not keep another friend's tick.
                boolean checked = checkedStates.get(friendUid, false);
                checkBox.setChecked(checked);
            } else {
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the mode from the enclosing fragment at click time rather than at
                        // bind time.
                        IMFriendsFragment fragment = getOuterFragment();
                        final int typeFor = fragment.typeFor;
                        if (typeFor == 1 && fragment.content != null) {
                            int type = fragment.type;
                            // Any type other than 1 opens ShareToFriendDialog on the top activity,
                            // added without a container; commitAllowingStateLoss lets the
                            // transaction go through even after state has been saved.
                            if (type != 1) {
                                ChatInfo chatInfo = new ChatInfo();
                                chatInfo.type = fragment.type;
                                chatInfo.uid = friend.uid;
                                chatInfo.name = friend.nickname;
                                chatInfo.content = fragment.content;

                                Fragment f = new ShareToFriendDialog();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("info",chatInfo);
                                f.setArguments(bundle);
                                FragmentManager fm = ActivityManager.getInstance().getTopActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                transaction.add(f, "shareToFriendDialog");
                                transaction.commitAllowingStateLoss();
                            } else {
                                // Type 1 asks for confirmation with the friend's display name and
                                // is skipped when there is no top activity.
                                Context context = ActivityManager.getInstance().getTopActivity();
                                if (context != null) {
                                    ChatInfo chatInfo = new ChatInfo();
                                    chatInfo.type = 1;
                                    chatInfo.uid = friend.uid;
                                    chatInfo.name = friend.getDisplayName();
                                    chatInfo.content = fragment.content;
                                    dialog = Alert.showUpdateDialog(context, context.getString(R.string.title_tip),
                                    context.getString(R.string.send_to, chatInfo.name),
                                    context.getString(R.string.ok), context.getString(R.string.cancel),
                                    new ForwardClickListener(FriendsAdapter.this, chatInfo),
                                    new DismissClickListener(FriendsAdapter.this));
                                }
                            }
                        } else {
                            // Without an IMFragment parent, or outside a KTV room, a tap opens the
                            // chat screen.
                            Fragment parent = fragment.getParentFragment();
                            if (parent == null || !(parent instanceof IMFragment)) {
                                IntentHelper.startChatActivity(friend.uid, friend.getDisplayName());
                            } else {
                                IMFragment imFragment = (IMFragment) parent;
                                int uid = friend.uid;
                                String name = friend.getDisplayName();
                                if (!imFragment.inKtvRoom) {
                                    IntentHelper.startChatActivity(uid, name);
                                    return;
                                }
                                // Hides the keyboard on the fragment at index 1 of the parent's
                                // fragments, which is cast to IMFriendsFragment.
                                BaseFragment[] fragments = imFragment.fragments;
                                if (fragments != null) {
                                    IMFriendsFragment friendsFragment = (IMFriendsFragment) fragments[1];
                                    friendsFragment.hideKeyboard(friendsFragment.searchEdit);
                                }
                                KtvIMFragment ktvIMFragment = imFragment.ktvFragment;
                                if (ktvIMFragment != null) {
                                    // 在 ktv 房间内，用聊天页替换已有的聊天页
                                    FragmentManager fm = ktvIMFragment.getChildFragmentManager();
                                    Fragment old = fm.findFragmentByTag("IMChatFragment");
                                    if (old != null) {
                                        fm.beginTransaction().remove(old).commitAllowingStateLoss();
                                    }
                                    IMChatFragment chatFragment = IMChatFragment.newInstance(uid, name, true);
                                    chatFragment.ktvFragment = ktvIMFragment;
                                    fm.beginTransaction()
                                            .add(R.id.content_layout_container, chatFragment, "IMChatFragment")
                                            .commitAllowingStateLoss();
                                }
                            }
                        }
                    }
                });
            }

            // A set bit 0 in flags together with a positive state means state holds a room id; for
            // example, flags 3 with state 57 shows the label for room 57, while flags 2 hides the
            // row.
            if ((friend.flags & 1) > 0 && friend.state > 0) {// 在 ktv 中
                holder.ktvLayout.setVisibility(View.VISIBLE);
                final int roomId = friend.state;
                String tip = holder.ktvLayout.getContext().getString(R.string.enter_ktv_room, roomId);
                holder.ktvTextView.setText(tip);
                holder.ktvLayout.setOnClickListener(new EnterKtvClickListener(roomId));
            } else {
                holder.ktvLayout.setVisibility(View.GONE);
            }
            // The name comes from getDisplayName and the subtitle from the friend's sign.
            holder.nameView.setText(friend.getDisplayName());
            holder.contentView.setText(friend.sign);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 for a group with no list in childrenMap, matching getChild's null case.
            IMFriendGroup group = (IMFriendGroup) groups.get(groupPosition);
            List<IMFriend> frs = childrenMap.get(group.groupId);
            if (frs != null) {
                return frs.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            IMFriendGroup group = (IMFriendGroup) groups.get(groupPosition);
            return group.groupId;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_friends_group, null);
                holder = new GroupHolder();
                holder.checkedText = (CheckedTextView) convertView.findViewById(R.id.ctv_group);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            IMFriendGroup group = (IMFriendGroup) groups.get(groupPosition);
            // Stores the current expansion in isDefault, which filter reads to restore expansion
            // after a search is cleared.
            group.isDefault = isExpanded;
            // The label is "name(count)"; for example, group "Family" with 4 children shows
            // "Family(4)". The count follows the current childrenMap, so in search mode it shows
            // the number of matches.
            holder.checkedText.setText(String.format(Locale.getDefault(), "%s(%d)", group.name, getChildrenCount(groupPosition)));
            holder.checkedText.setChecked(group.isDefault);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        public final class GroupHolder {
            public CheckedTextView checkedText;
        }

        public final class ChildHolder {
            public AvatarView avatar;
            public TextView contentView;
            public TextView nameView;
            public View itemLayout;
            public CheckBox checkBox;
            public View ktvLayout;
            public TextView ktvTextView;
        }

        /**
         * Gives the click listeners the enclosing fragment, so they can read typeFor, content and
         * type.
         */
        IMFriendsFragment getOuterFragment() {
            return IMFriendsFragment.this;
        }
    }

}
