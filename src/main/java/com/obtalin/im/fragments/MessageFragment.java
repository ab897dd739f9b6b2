/*
 * Shows the chat records held by ChatMsgHelper in a RecyclerView; a tap either opens that chat or,
 * in send mode, passes stored content to the tapped contact. onViewCreated builds a
 * ChatListAdapter that shares the helper's record list and registers the adapter observer, the
 * user-info listener and the EventBus subscription, and onDestroyView removes the last two.
 * EventBus events and adapter changes refresh the list and switch the empty-list tips layout on or
 * off. The first time the list has items, requestRoomUsers sends one room.getUsersRoom request for
 * the record ids.
 */
package com.obtalin.im.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.utils.FaceSpanDecoder;
import app.alravex.utils.MessageSpanDecoder;
import app.alravex.utils.SuffixReplaceDecoder;

import com.obtalin.R;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.DeleteChatRecordDialog;
import com.obtalin.dialog.ShareToFriendDialog;
import com.obtalin.event.EventData;
import com.obtalin.event.ShowEvent;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.fragments.ShareContactFragment;
import com.obtalin.im.adapter.ChatListAdapter;
import com.obtalin.im.adapter.UserInfoUpdateListener;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.model.RecordListInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.ChatRecordHelper;
import com.obtalin.ktv.fragments.KtvIMFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.template.OnItemClickListener;
import com.obtalin.util.Alert;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class MessageFragment extends BaseFragment implements OnItemClickListener {
    public RecyclerView recyclerView;
    public View tipsLayout;
    public ChatListAdapter adapter;
    /**
     * Read from the arguments in onCreate; when true, an item tap sends content instead of opening
     * the chat, and long taps show no delete dialog.
     */
    public boolean isForSendMsg = false;
    public String content;//转发的内容
    /**
     * Confirmation dialog from the type 1 send path; both of its button handlers dismiss it and
     * set this field back to null.
     */
    public AlertDialog dialog;
    /**
     * In send mode, 1 asks for confirmation and then queues the send directly; any other value
     * hands the message to ShareToFriendDialog.
     */
    public int type;
    /**
     * Set when requestRoomUsers first gets past its guard; nothing in this class clears it, so
     * later calls return at once.
     */
    public boolean usersRequested = false;
    /**
     * Registered on the adapter in onViewCreated so that list changes update the tips layout.
     */
    public final AdapterChangeObserver observer = new AdapterChangeObserver();

    /**
     * Needs adapter to be set, since it is read first; returns without work while the list is
     * empty or once the flag is set.
     */
    public void requestRoomUsers() {
        if (adapter.getItemCount() <= 0 || usersRequested)
            return;
        usersRequested = true;
        // A HashSet drops duplicate record ids; the check follows each add, so the loop stops as
        // soon as the set reaches 101 ids.
        HashSet<Integer> roomIds = new HashSet<>();
        ArrayList<RecordListInfo> recordList = ChatMsgHelper.instance.recordList;
        for (RecordListInfo info : recordList) {
            roomIds.add(info.recordId);
            if (roomIds.size() > 100)
                break;
        }
        if (roomIds.size() > 0) {
            SongDataMgr songDataMgr = SongDataMgr.getInstance();
            // comma separated list of the collected uids
            StringBuffer uids = new StringBuffer();
            for (Integer uid : roomIds) {
                uids.append(uid.intValue());
                uids.append(',');
            }
            if (uids.length() == 0)
                return;
            // Drops the trailing comma: ids 5 and 7 build "5,7," and are sent as "5,7", in the
            // set's iteration order.
            uids.deleteCharAt(uids.length() - 1);
            songDataMgr.sendRequest(null, "room.getUsersRoom", "cmd", "room.getUsersRoom", "uids", uids.toString());
        }
    }

    /**
     * Only onChanged is overridden, so only full notifyDataSetChanged calls toggle the tips
     * layout; range notifications fall through to the base class.
     */
    private final class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            if (adapter == null || adapter.getItemCount() <= 0) {
                tipsLayout.setVisibility(View.VISIBLE);
                return;
            }
            tipsLayout.setVisibility(View.GONE);
            // Lets the first non-empty refresh trigger the room request if the list was empty when
            // the view was built.
            requestRoomUsers();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isForSendMsg = getArguments().getBoolean("isForSendMsg", false);
            content = getArguments().getString("content");
            // Without arguments the defaults stay: not in send mode, null content, type 0.
            type = getArguments().getInt("type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated, so events stop reaching a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
        LogUtils.logPrint("MessageFragment", "EventBus.getDefault().unregister");
        if (adapter != null) {
            // Removes the listener added in onViewCreated so the shared UserInfoManager stops
            // calling into this adapter.
            adapter.userInfoManager.removeListener(adapter.userInfoListener);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipsLayout = view.findViewById(R.id.tips_layout);
        TextView tipsText = (TextView) tipsLayout.findViewById(R.id.tips_info_tv);
        tipsText.setText(R.string.tips_no_msg);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_happy_dv);
        tipsText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        TextView actionText = (TextView) tipsLayout.findViewById(R.id.tips_action_tv);
        actionText.setVisibility(View.GONE);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        ChatRecordHelper chatRecordHelper = ChatRecordHelper.instance;
        // Records are loaded only while the helper's state is 0; otherwise the list already held
        // by ChatMsgHelper is shown as is.
        if (chatRecordHelper.state == 0) {
            chatRecordHelper.loadRecords();
        }
        ArrayList<RecordListInfo> recordList = ChatMsgHelper.instance.recordList;
        if (recordList.isEmpty()) {
            tipsLayout.setVisibility(View.VISIBLE);
            // With no records in send mode inside ShareContactFragment, the parent's radio group
            // is switched to the im_tab_attention tab.
            Fragment parent = getParentFragment();
            if (isForSendMsg && parent instanceof ShareContactFragment) {
                ((ShareContactFragment) parent).radioGroup.check(R.id.im_tab_attention);
            }
        } else {
            tipsLayout.setVisibility(View.GONE);
        }

        FragmentActivity activity = getActivity();
        ChatListAdapter listAdapter = new ChatListAdapter(activity);
        // The listener wraps the adapter and is stored on it, so onDestroyView can later find the
        // same instance to remove.
        UserInfoUpdateListener userInfoListener = new UserInfoUpdateListener(listAdapter);
        listAdapter.userInfoListener = userInfoListener;
        listAdapter.activity = activity;
        listAdapter.inflater = LayoutInflater.from(activity);
        // The small_font dimension in pixels sets the text size for the span decoder.
        float fontSize = activity.getResources().getDimensionPixelSize(R.dimen.small_font);
        MessageSpanDecoder.Builder builder = new MessageSpanDecoder.Builder(fontSize);
        String photoText = ResUtils.getString(R.string.bracket_photo);
        // Two replace decoders are added in order, photo then voice, each pairing a suffix set
        // with a replacement string; the null checks make sure the list exists before each add.
        SuffixReplaceDecoder photoDecoder = new SuffixReplaceDecoder(SuffixReplaceDecoder.IMAGE_SUFFIXES, photoText);
        if (builder.replaceDecoders == null) {
            builder.replaceDecoders = new ArrayList<>();
        }
        builder.replaceDecoders.add(photoDecoder);
        String voiceText = ResUtils.getString(R.string.bracket_voice);
        SuffixReplaceDecoder voiceDecoder = new SuffixReplaceDecoder(SuffixReplaceDecoder.AUDIO_SUFFIXES, voiceText);
        if (builder.replaceDecoders == null) {
            builder.replaceDecoders = new ArrayList<>();
        }
        builder.replaceDecoders.add(voiceDecoder);
        builder.spanDecoders.add(new FaceSpanDecoder());
        listAdapter.spanDecoder = builder.build();
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        listAdapter.userInfoManager = userInfoManager;
        // The adapter keeps the very list object owned by ChatMsgHelper, so changes to that list
        // show after a notifyDataSetChanged call.
        listAdapter.items = recordList;
        userInfoManager.addListener(userInfoListener);
        adapter = listAdapter;
        // The observer is registered before the adapter is attached and before requestRoomUsers
        // runs, so no change notification is missed.
        adapter.registerAdapterDataObserver(observer);
        adapter.fragment = this;
        EventBus.getDefault().register(this);
        LogUtils.logPrint("MessageFragment", "EventBus.getDefault().register");
        LinearLayoutManager layoutManager = new LinearLayoutManagerEx(getActivity().getApplicationContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_line_drawable));
        recyclerView.setAdapter(adapter);
        // Called last because it reads the adapter built above; on an empty list it returns and
        // the observer calls it again later.
        requestRoomUsers();
    }

    public void onEventMainThread(EventData event) {
        // EventBus calls this on the main thread, so views and the adapter can be touched
        // directly.
        switch (event.type) {
            case 2029:
                adapter.notifyDataSetChanged();
                LogUtils.logPrint("MessageFragment", "ON_IM_CHAT_CHNAGE");
                if (adapter.getItemCount() > 0) {
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2002:
                // Unboxing cast: event.data must be a non-null Integer for type 2002, or the
                // handler throws.
                int operate = (int) event.data;
                if (operate == 1) {
                    ChatRecordHelper.instance.loadRecords();
                    // After reloading, a type 2029 event is posted, which this fragment also
                    // receives and uses to refresh the list and tips layout.
                    EventData eventData = new EventData(2029, null);
                    EventBus.getDefault().post(eventData);
                }
                break;
            case 2037:
                // Scrolls to the top only when the event names this class by simple name; a
                // subclass would have a different simple name and ignore it.
                if (getClass().getSimpleName().equals(event.data)) {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Normal taps, and send mode with null content, open the chat; the remaining branches
        // handle sending content.
        if (!isForSendMsg || content == null) {
            RecordListInfo recordListInfo = adapter.getRecordInfo(position);
            if (recordListInfo != null) {
                int recordId = recordListInfo.recordId;
                // The record's coverUrl is passed on as the chat name here and in the send
                // branches.
                String name = recordListInfo.coverUrl;
                final Fragment parent = getParentFragment();
                if (parent instanceof IMFragment) {
                    IMFragment imFragment = (IMFragment) parent;
                    // Outside a KTV room the chat opens as its own activity; inside one it is
                    // shown as a child fragment of the KTV fragment.
                    if (!imFragment.inKtvRoom) {
                        IntentHelper.startChatActivity(recordId, name);
                        return;
                    }
                    BaseFragment[] fragments = imFragment.fragments;
                    if (fragments != null) {
                        // Assumes slot 1 of the parent's fragments is an IMFriendsFragment; its
                        // keyboard is hidden before the chat is shown.
                        IMFriendsFragment contactFragment = (IMFriendsFragment) fragments[1];
                        contactFragment.hideKeyboard(contactFragment.searchEdit);
                    }
                    KtvIMFragment ktvIMFragment = imFragment.ktvFragment;
                    if (ktvIMFragment != null) {
                        FragmentManager childFragmentManager = ktvIMFragment.getChildFragmentManager();
                        // Any earlier IMChatFragment is removed first, so only one fragment with
                        // that tag stays in the container.
                        Fragment fragment = childFragmentManager.findFragmentByTag("IMChatFragment");
                        if (fragment != null) {
                            // commitAllowingStateLoss lets the change go through even after the
                            // activity's state has been saved.
                            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        }
                        fragment = IMChatFragment.newInstance(recordId, name, true);
                        IMChatFragment chatFragment = (IMChatFragment) fragment;
                        chatFragment.ktvFragment = ktvIMFragment;
                        childFragmentManager.beginTransaction().add(R.id.content_layout_container,
                                fragment, "IMChatFragment").commitAllowingStateLoss();
                    }
                } else {
                    IntentHelper.startChatActivity(recordId, name);
                }
            }
            return;
        }
        // Type 1 shows a confirm dialog on the top activity; nothing happens if there is no top
        // activity or no record at the position.
        if (type == 1) {
            Context context = ActivityManager.getInstance().getTopActivity();
            if (context != null) {
                RecordListInfo recordListInfo = adapter.getRecordInfo(position);
                if (recordListInfo != null) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.type = 1;
                    chatInfo.uid = recordListInfo.recordId;
                    chatInfo.name = recordListInfo.coverUrl;
                    chatInfo.content = content;
                    String title = context.getString(R.string.title_tip);
                    String msg = context.getString(R.string.send_to, chatInfo.name);
                    dialog = Alert.showUpdateDialog(context, title, msg,
                            context.getString(R.string.ok),
                            context.getString(R.string.cancel),
                            v -> {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                ChatMsgHelper.instance.enqueueSend(chatInfo, true);
                            },
                            v -> {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            });
                }
            }
            return;
        }

        // Any other type passes the record and content to ShareToFriendDialog as a Serializable
        // "info" argument.
        RecordListInfo recordListInfo = adapter.getRecordInfo(position);
        if (recordListInfo != null) {
            ChatInfo chatInfo = new ChatInfo();
            chatInfo.uid = recordListInfo.recordId;
            chatInfo.name = recordListInfo.coverUrl;
            chatInfo.content = content;
            chatInfo.type = type;
            ShareToFriendDialog shareToFriendDialog = new ShareToFriendDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", chatInfo);
            shareToFriendDialog.setArguments(bundle);
            // Assumes the top activity is non-null here, unlike the type 1 branch, which checks
            // it.
            FragmentManager fragmentManager = ActivityManager.getInstance().getTopActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(shareToFriendDialog, "shareToFriendDialog");
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        // The delete dialog receives the record as the Parcelable "Data" argument and is shown
        // from this fragment's child manager.
        if (!isForSendMsg) {
            RecordListInfo recordListInfo = adapter.getRecordInfo(position);
            if (recordListInfo != null) {
                DeleteChatRecordDialog dialog = new DeleteChatRecordDialog();
                Bundle args = new Bundle();
                args.putParcelable("Data", recordListInfo);
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), null);
            }
        }
        // Always reports the long press as handled, including in send mode, where nothing is
        // shown.
        return true;
    }

    public void onEventMainThread(ShowEvent event) {
        // Types 2017, 2019 and 2025 all do the same refresh: redraw the list, then show the tips
        // layout only when it is empty.
        switch (event.type) {
            case 2017:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getItemCount() > 0) {
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2019:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getItemCount() > 0) {
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2025:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getItemCount() > 0) {
                    tipsLayout.setVisibility(View.GONE);
                } else {
                    tipsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
