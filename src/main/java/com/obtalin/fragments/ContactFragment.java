package com.obtalin.fragments;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.nineoldandroids.view.ViewHelper;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;
import com.obtalin.controller.LoginController;
import com.obtalin.event.EventData;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.SearchFriendsActivity;
import com.obtalin.im.fragments.IMFriendsFragment;
import com.obtalin.im.fragments.MessageFragment;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.manager.ActivityManager;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import com.obtalin.listeners.ContactTabCheckListener;

/**
 * Hosts two child tabs: the message list in container1 and the friends list in container2.
 * Subscribes to the EventBus from onViewCreated to onDestroyView.
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener {
    public static final String ARGS_POSITION = "position";
    public View tabBorderView;
    public View container1View;
    public View container2View;
    public View chatNewIcon;
    public MessageFragment messageFragment;
    public IMFriendsFragment imFriendsFragment;
    public RadioGroup radioGroup;
    public ImageButton musicButton;
    private static final String TAG = "ContactFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child fragments are created here, not in onCreateView, so each view rebuild adds these
        // same two instances again instead of fresh ones.
        initFragments();
    }

    public int getMessageTitleRes() {
        return R.string.message;
    }

    public void initFragments() {
        imFriendsFragment = new IMFriendsFragment();
        messageFragment = new MessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        radioGroup = view.findViewById(R.id.im_tab_rg);
        container1View = view.findViewById(R.id.container1);
        container2View = view.findViewById(R.id.container2);
        chatNewIcon = view.findViewById(R.id.im_chat_new_iv);
        tabBorderView = view.findViewById(R.id.home_tab_border);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        ViewGroup.LayoutParams layoutParams = tabBorderView.getLayoutParams();
        // The tab underline spans half the screen, one width per tab. For example, a 1080 px wide
        // screen gives 540 px.
        layoutParams.width = screenW / 2;
        RadioButton followButton = view.findViewById(R.id.im_tab_attention);
        RadioButton msgButton = view.findViewById(R.id.im_tab_msg);
        View friendAddButton = view.findViewById(R.id.im_friend_add);
        friendAddButton.setOnClickListener(this);
        musicButton=view.findViewById(R.id.music_playing);
        musicButton.setOnClickListener(this);
        musicButton.setOnLongClickListener(new MusicLongClickListener());
        View reloginButton=view.findViewById(R.id.ll_relogin);
        reloginButton.setOnClickListener(this);
        TextView title = view.findViewById(R.id.action_title);
        title.setText(getTitleRes());
        // This is the same radio button as msgButton. Its label comes from getMessageTitleRes so a
        // subclass can override it.
        TextView msg=view.findViewById(R.id.im_tab_msg);
        msg.setText(getMessageTitleRes());
        // Each child goes in its own transaction and both commit allowing state loss, so adding
        // them after state is saved drops them quietly instead of throwing.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.container2, imFriendsFragment);
        transaction.commitAllowingStateLoss();
        transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.container1, messageFragment);
        transaction.commitAllowingStateLoss();
        radioGroup.setOnCheckedChangeListener(new ContactTabCheckListener(this));
        return view;
    }



    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.im_friend_add) {
            // Search opens only when no login dialog was needed. Otherwise the dialog takes the
            // tap.
            if (!LoginController.getInstance().showLoginDialogIfNeeded())
                startActivity(new Intent(getActivity(), SearchFriendsActivity.class));
        } else if (viewId == R.id.ll_relogin) {
            // Hides the relogin row and shows the spinner at once. Events 2021, 2022 or 2024
            // settle the final state.
            IMProtoControler.getInstance().relogin();
            View loginView=findViewInRoot(R.id.ll_relogin);
            loginView.setVisibility(View.GONE);
            ProgressBar progressBar=(ProgressBar) findViewInRoot(R.id.progressBar_im);
            progressBar.setVisibility(View.VISIBLE);
        }else if (viewId == R.id.music_playing) {
            ActivityManager.startActivityOfClass(WorkActivity.class);
        }
    }

    @Override
    public final void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * The numeric types drive the IM status views: 2021 hides both spinner and relogin row, 2022
     * and 2024 show the relogin row, and 2023 shows the spinner. 2025 and 2029 refresh the unread
     * dot, 2033 and 2034 start and stop the playing icon, and 2036 asks the active tab to answer.
     */
    public void onEventMainThread(EventData eventData) {
        if (eventData.type == 2021) {
            ProgressBar progressBar=(ProgressBar) findViewInRoot(R.id.progressBar_im);
            progressBar.setVisibility(View.GONE);
            View reloginView=findViewInRoot(R.id.ll_relogin);
            reloginView.setVisibility(View.GONE);
        } else if (eventData.type == 2022 || eventData.type == 2024) {
            View reloginView=findViewInRoot(R.id.ll_relogin);
            reloginView.setVisibility(View.VISIBLE);
            ProgressBar progressBar=(ProgressBar) findViewInRoot(R.id.progressBar_im);
            progressBar.setVisibility(View.GONE);
        } else if (eventData.type == 2023){
            View progressBar=findViewInRoot(R.id.progressBar_im);
            progressBar.setVisibility(View.VISIBLE);
        } else if (eventData.type == 2025) {
            LogUtils.logDebug(TAG,"ON_IM_CHAT_MESSAGE");
            updateChatUnreadIndicator();
        } else if (eventData.type == 2029) {
            updateChatUnreadIndicator();
        } else if (eventData.type == 2033) {
            // A fresh drawable is fetched each time, so every 2033 event restarts the frame
            // animation from its first frame.
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.music_playing_anim);
            musicButton.setImageDrawable(animationDrawable);
            animationDrawable.start();
        } else if (eventData.type == 2034) {
            // The view animation is cancelled if present. Swapping in the static image is what
            // stops the frame animation.
            Animation animation = musicButton.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            musicButton.setImageResource(R.drawable.cm2_top_icn_playing);
        } else if (eventData.type == 2036) {
            // Only reacts when the event names this class, and posts 2037 for the message tab only
            // when the position argument is 0 or missing.
            if (getClass().getSimpleName().equals(eventData.data)) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    int position = bundle.getInt(ARGS_POSITION, 0);
                    if (position == 0) {
                        EventBus.getDefault().post(new EventData(2037, "MessageFragment"));
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateChatUnreadIndicator();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A position of 0 selects the message tab, and any other value selects friends. With
            // no arguments, the tab state is left as it is.
            int posiiot = bundle.getInt(ARGS_POSITION, 0);
            LogUtils.logDebug(TAG, "posiiot:" + posiiot);
            if (posiiot == 0) {
                RadioButton rbttMessage = (RadioButton) findViewInRoot(R.id.im_tab_msg);
                rbttMessage.setChecked(true);
                int left = rbttMessage.getLeft();
                // getLeft is 0 until the first layout pass, so on the first resume the border may
                // sit at the left edge.
                ViewHelper.setTranslationX(tabBorderView, left);
            } else {
                RadioButton rbttFriends = (RadioButton) findViewInRoot(R.id.im_tab_attention);
                rbttFriends.setChecked(true);
                int left = rbttFriends.getLeft();
                ViewHelper.setTranslationX(tabBorderView, left);
            }
        }
    }

    public int getTitleRes() {
        return R.string.message;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // The spinner stays visible until the IM login completes. Guests never see it.
        int error_code=IMProtoControler.getInstance().isLogined() || LoginController.getInstance().isGuestLogin()?View.GONE:View.VISIBLE;
        ProgressBar progressBar=(ProgressBar) findViewInRoot(R.id.progressBar_im);
        progressBar.setVisibility(error_code);
    }

    /**
     * The dot is driven only by whether any conversation has unread entries, not by the count. It
     * uses INVISIBLE rather than GONE so the layout does not shift.
     */
    public final void updateChatUnreadIndicator() {
        // 有未读会话时显示红点
        if (ChatMsgHelper.instance.unreadCounts.size() != 0) {
            chatNewIcon.setVisibility(View.VISIBLE);
            LogUtils.logDebug(TAG, "isChatUnread");
        } else {
            chatNewIcon.setVisibility(View.INVISIBLE);
            LogUtils.logDebug(TAG, "isChatRead");
        }
    }
}
