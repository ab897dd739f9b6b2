/*
 * Shows a card with one room member's profile and lets the viewer follow, mention, report or
 * manage that member. newInstance packs the member and room data into arguments, onCreate unpacks
 * them and builds a presenter, and onContentViewCreated wires the views and registers on EventBus.
 * onActivityCreated starts the presenter, and bindUserInfo, reached through updateUserInfo, fills
 * the card once a UserInfo is available. onDestroyView undoes the EventBus and presenter
 * registrations and nulls the presenter, so clicks handled after that skip follow actions. Room
 * managers also get an options menu whose entries depend on whether the viewer owns the room and
 * whether the member is an admin.
 */
package com.obtalin.ktv.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.http.volley.DataFilter;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.AccessoryListActivity;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.BaseCustomDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.IMProtoControler;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.ktv.presenters.UserInfoCardContact;
import com.obtalin.ktv.presenters.UserInfoCardPresenter;
import com.obtalin.ktv.utils.KtvAdminHelper;
import com.obtalin.ktv.utils.KtvAnalyticsHelper;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.Accessory;
import com.obtalin.model.PhotoInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.util.Alert;
import com.obtalin.util.AppUtils;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import de.greenrobot.event.EventBus;

import listeners.AlertDismissListener;
import listeners.ConfirmOptionListener;
import listeners.ReportCancelListener;
import listeners.ReportConfirmListener;

import java.util.ArrayList;

public class UserInfoCardDialog extends BaseCustomDialog implements View.OnClickListener, UserInfoCardContact.View {
    /**
     * These fields are filled from the arguments in onCreate. If there are no arguments, they keep
     * their Java defaults, so songId stays 0 and the song link stays inert.
     */
    public int userId;
    public String nick;
    public int userStatus;
    public String songName;
    public int songId;
    public boolean isChorus;
    public KtvRoomInfo roomInfo;

    public TextView nameView;
    public TextView uidView;
    public AvatarPlusView avatarView;
    public TextView focusView;
    public TextView statusView;
    public LinearLayout photosLayout;
    public TextView attentionView;
    public TextView talkView;
    public View moreView;
    /**
     * Set to true in onResume and back to false in onPause.
     */
    public boolean resumed;
    /**
     * The last profile bound by bindUserInfo. It stays null until then and is cleared again in
     * onDestroyView, so the profile button does nothing outside that window.
     */
    public UserInfo userInfo;

    public UserInfoCardPresenter presenter;

    public AlertDialog reportDialog;

    /**
     * Acts only when the target is in the room's singer list. It first sends the target an IM
     * message of kind 8 carrying the given text, stamped with the current time, then issues the
     * "kara::kickUser" request with no parameters.
     */
    public static void kickUserFromRoom(UserInfoCardDialog dialog, String message) {
        if (KtvDataManager.instance.singerUids.contains(dialog.userId)) {
            IMProtoControler.getInstance().sendMessage(dialog.userId, 8, message, System.currentTimeMillis());
            long uid = dialog.userId;
            String[] params = new String[0];
            KtvProtoController.sendRequest(uid, "kara::kickUser", params);
        }
    }

    /**
     * roomInfo is typed as Parcelable so any parcelable room object can be stored. onCreate reads
     * it back as a KtvRoomInfo.
     */
    public static UserInfoCardDialog newInstance(int uid, String nick, int userStatus, int songId, String songName, boolean isChorus, Parcelable roomInfo) {
        Bundle args = new Bundle();
        args.putInt("UID", uid);
        args.putString("NICK", nick);
        args.putInt("User_Status", userStatus);
        args.putString("Song_Name", songName);
        args.putBoolean("IS_CHORUS", isChorus);
        args.putParcelable("room_info", roomInfo);
        args.putInt("Song_Id", songId);
        UserInfoCardDialog results = new UserInfoCardDialog();
        results.setArguments(args);
        return results;
    }

    @Override
    public int getDialogStyle() {
        return 2;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The card is 310 dp wide and as tall as its content, with animation turned off. These
        // values are assigned before super.onCreate runs.
        width = Util.dpToPxContext(getContext(), 310);
        height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        animated = false;

        Bundle args = getArguments();
        if (args != null) {
            userId = args.getInt("UID");
            nick = args.getString("NICK");
            userStatus = args.getInt("User_Status");
            songName = args.getString("Song_Name");
            // Defaults are given explicitly, so a missing song id reads as 0 and a missing chorus
            // flag reads as false.
            songId = args.getInt("Song_Id", 0);
            isChorus = args.getBoolean("IS_CHORUS", false);
            roomInfo = args.getParcelable("room_info");
        }
        super.onCreate(savedInstanceState);
        // the presenter listens for user info updates and follow results
        long uid = userId;
        // The presenter registers itself with UserInfoManager and, for "user.addFocus" responses
        // only, with SongDataMgr. These listeners must be released in onDestroyView through
        // presenter.destroy().
        UserInfoCardPresenter cardPresenter = new UserInfoCardPresenter();
        cardPresenter.userId = uid;
        cardPresenter.dialog = this;
        cardPresenter.userInfoManager = UserInfoManager.getInstance();
        cardPresenter.userInfoManager.addListener(cardPresenter);
        cardPresenter.songDataMgr = SongDataMgr.getInstance();
        DataFilter filter = BundleAndFilterFactory.filterFor("user.addFocus");
        cardPresenter.responseListener = new DataResponseListener(cardPresenter);
        cardPresenter.songDataMgr.addListener(cardPresenter.responseListener, filter);
        presenter = cardPresenter;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. The base dialog then calls
        // onContentViewCreated with the result.
        return inflater.inflate(R.layout.dialog_user_info_card, container, false);
    }

    @Override
    public void onContentViewCreated(View contentView) {
        nameView = (TextView) findView(R.id.tv_name);
        uidView = contentView.findViewById(R.id.tv_uid);
        avatarView = (AvatarPlusView) findView(R.id.avatar);
        focusView = (TextView) findView(R.id.tv_focus);
        statusView = (TextView) findView(R.id.tv_status);
        findView(R.id.close).setOnClickListener(this);
        photosLayout = (LinearLayout) findView(R.id.ll_photos);

        findView(R.id.touch).setOnClickListener(this);
        attentionView = (TextView) findView(R.id.tv_attention);
        attentionView.setOnClickListener(this);
        talkView = (TextView) findView(R.id.tv_talk);
        // Placeholder mention text until bindUserInfo picks the pronoun from the profile's sex.
        talkView.setText("@他");
        talkView.setOnClickListener(this);
        findView(R.id.tv_more).setOnClickListener(this);
        moreView = findView(R.id.tv_more1);

        uidView.setText(getString(R.string.id_format, userId));

        int myUid = AppData.instance.tokenInfo.uid;
        // The manage button appears only when there is a room, the member is not the viewer and
        // the viewer may manage the member in that room. Otherwise the button keeps the visibility
        // set in the layout.
        boolean isAdmin = roomInfo != null && userId != myUid && KtvAdminHelper.canManageUser(roomInfo.roomId, myUid, userId);
        if (isAdmin) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(menuClickListener);
        }

        View accessoryView = findView(R.id.tv_accessory);
        accessoryView.setOnClickListener(this);
        View reportView = findView(R.id.tv_report);
        reportView.setOnClickListener(this);

        // On the viewer's own card, report is hidden and the accessory entry is shown. On anyone
        // else's card it is the other way round.
        if (userId == AppData.instance.tokenInfo.uid) {
            reportView.setVisibility(View.GONE);
            accessoryView.setVisibility(View.VISIBLE);
        } else {
            reportView.setVisibility(View.VISIBLE);
            accessoryView.setVisibility(View.GONE);
        }

        // Needed for onEventMainThread to receive Accessory events. It is paired with the
        // unregister call in onDestroyView.
        EventBus.getDefault().register(this);
    }

    public void bindUserInfo(final UserInfo userInfo) {
        // A null profile is ignored and leaves the card as it was.
        if (userInfo == null) {
            return;
        }
        // Repeats the manage-button check from onContentViewCreated. The null guard skips it if no
        // views have been bound.
        if (moreView != null) {
            int myUid = AppData.instance.tokenInfo.uid;
            boolean isAdmin = roomInfo != null && userId != myUid && KtvAdminHelper.canManageUser(roomInfo.roomId, myUid, userId);
            if (isAdmin) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(menuClickListener);
            }
        }
        // Clears the background colours of the name, fan-count and status rows and sets their
        // widths to wrap content, so each row sizes to its bound text.
        nameView.setBackgroundColor(Color.TRANSPARENT);
        focusView.setBackgroundColor(Color.TRANSPARENT);
        statusView.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams lp = nameView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        nameView.setLayoutParams(lp);
        lp = statusView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        statusView.setLayoutParams(lp);
        lp = focusView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        focusView.setLayoutParams(lp);

        // Both actions are disabled on the viewer's own card. For others, mentioning is always
        // enabled and following is enabled only when the member is not already followed (isFan
        // false).
        if (userInfo.uid == AppData.instance.tokenInfo.uid) {
            attentionView.setEnabled(false);
            talkView.setEnabled(false);
        } else {
            talkView.setEnabled(true);
            attentionView.setEnabled(!userInfo.isFan);
        }

        if (userInfo.isFan) {
            attentionView.setText(getString(R.string.focused));
        } else {
            attentionView.setText(getString(R.string.attention));
        }
        // A sex value of 1 gets the "@他" text. Every other value, including unknown, gets "@她".
        if (userInfo.sex == 1) {
            talkView.setText("@他");
        } else {
            talkView.setText("@她");
        }

        this.userInfo = userInfo;

        avatarView.setUid(userId);
        avatarView.loadAvatar(Glide.with(this), userInfo.head);
        avatarView.loadAvatarFrame(Glide.with(this), userInfo.getAvatarName());

        nameView.setText(userInfo.nickname);
        focusView.setText(getString(R.string.people_focus_count, String.valueOf(userInfo.fanNum)));
        String statusStr = "";
        // Status 0 shows the waiting text and status 1 the singing text, both formatted with the
        // song name. Any other status shows an empty line.
        if (userStatus == 0) {
            statusStr = getString(R.string.status_waiting, songName);
        } else if (userStatus == 1) {
            statusStr = getString(R.string.status_singing, songName);
        }
        statusView.setText(statusStr);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive song id opens the song page, passing along the chorus flag. A
                // default of 0 makes the tap do nothing.
                if (songId > 0) {
                    IntentHelper.startSongInfoActivityFromKtv(songId, isChorus);

                }
            }
        });

        if (AppUtils.enabled) {
            // INVISIBLE rather than GONE, so the hidden status line still takes up its space in
            // the layout.
            statusView.setVisibility(View.INVISIBLE);
        }

        if (userInfo.photos == null || userInfo.photos.isEmpty()) {
            photosLayout.setVisibility(View.GONE);
        } else {
            photosLayout.setVisibility(View.VISIBLE);
            ViewTreeObserver observer = photosLayout.getViewTreeObserver();
            // Photos are sized from the row's measured width, which is unknown until layout. The
            // listener waits for a positive width and removes itself at that point, so the
            // thumbnails are built once. It uses the userInfo argument captured here, not the
            // field.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    int width = photosLayout.getMeasuredWidth();
                    if (width > 0) {
                        photosLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // At most three photos are shown, and any existing children are removed
                        // before adding them.
                        int count = Math.min(3, userInfo.photos.size());
                        photosLayout.removeAllViews();

                        int margin = Util.dpToPxContext(getContext(), 8);
                        // Three square cells fill the row with two gaps between them. For example,
                        // a 900 px width with an 8 dp margin of 24 px gives (900 - 48) / 3 = 284
                        // px per side.
                        int size = (width - margin * 2) / 3;
                        for (int i = 0; i < count; i++) {
                            PhotoInfo info = userInfo.photos.get(i);
                            ImageView imageView = new ImageView(getContext());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                            // Only the second and third cells get a left margin, which gives the
                            // two gaps counted in the size calculation.
                            if (i > 0) {
                                lp.leftMargin = margin;
                            }
                            imageView.setLayoutParams(lp);
                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
                            Glide.with(UserInfoCardDialog.this).load(info.url).apply(options).dontAnimate().into(imageView);
                            photosLayout.addView(imageView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null-checked because onDestroyView sets the presenter to null.
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (presenter != null) {
            // Releases the UserInfoManager and SongDataMgr listeners registered in onCreate.
            // Nulling the field afterwards makes the follow click a no-op.
            presenter.destroy();
            presenter = null;
        }
        userInfo = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the close button and the touch area dismiss the card, allowing state loss.
        if (id == R.id.close
                || id == R.id.touch) {
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_talk) {
            // The name for the mention comes from the first source available: a non-empty cached
            // nickname, then the nick passed in the arguments, then the uid as text. If the cached
            // entry exists but its nickname is empty, the passed nick is not used.
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfoOrRefresh(userId, 0, false, true);
            String userName = String.valueOf(userId);
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.nickname)) {
                    userName = userInfo.nickname;
                }
            } else if (!TextUtils.isEmpty(nick)) {
                userName = nick;
            }
            EventBus.getDefault().post(new ShowEvent(2092, userId, userName));
            dismissAllowingStateLoss();
        } else if (id == R.id.tv_more) {
            // Opens the full profile only after a profile has been bound, and closes the card
            // first.
            if (userInfo != null) {
                dismissAllowingStateLoss();
                IntentHelper.startUserInfoActivity(userInfo.uid, userInfo.nickname);
            }
        } else if (id == R.id.tv_attention) {
            if (presenter != null) {
                long uid = presenter.userId;
                // A non-positive uid is skipped. The follow result arrives through the
                // "user.addFocus" listener the presenter registered in onCreate.
                if (uid > 0L) {
                    presenter.songDataMgr.addFocus((int) uid);
                    KtvAnalyticsHelper.trackEvent(1, "关注某人");
                }
            }
        } else if (id == R.id.tv_report) {
            // The alert is kept in reportDialog so the confirm and cancel listeners, which receive
            // this dialog, can reach it.
            this.reportDialog = Alert.showAlertWithCancel(
                    R.string.title_tip,
                    R.string.report_text_with_ktv,
                    R.string.conform,
                    new ReportConfirmListener(this),
                    new ReportCancelListener(this)
            );
        } else if (id == R.id.tv_accessory) {
            ActivityManager.startCurrentActivity(new Intent(getActivity(), AccessoryListActivity.class));
        }
    }

    /**
     * Forwards to bindUserInfo, so a null profile is ignored here too.
     */
    public void updateUserInfo(UserInfo userInfo) {
        bindUserInfo(userInfo);
    }

    /**
     * This listener is attached only after roomInfo was checked to be non-null. It reads the
     * viewer's uid from UserInfoManager. "Set presenter" is always offered.
     */
    public final View.OnClickListener menuClickListener = v -> {
        final int uid = UserInfoManager.getInstance().myUid;
        final ArrayList<Integer> items = new ArrayList<>();
        items.add(R.string.presenter_opt_set_presenter);
        // Only the room owner can toggle admin status, and never on the owner itself. The entry is
        // "cancel" if the member is already an admin and "set" otherwise.
        if (roomInfo.ownerId == uid && userId != roomInfo.ownerId) {
            if (roomInfo.isAdmin(userId)) {
                items.add(R.string.ktv_admin_menu_admin_cancel);
            } else {
                items.add(R.string.ktv_admin_menu_admin_set);
            }
        }
        // Kick off mic, kick out of room and mute are offered only when canManageUser allows it.
        if (KtvAdminHelper.canManageUser(roomInfo.roomId, uid, userId)) {
            items.add(R.string.ktv_admin_menu_kick_off_mic);
            items.add(R.string.ktv_admin_menu_kick_off_room);
            items.add(R.string.ktv_admin_menu_mute);
        }
        // Blacklisting an admin is offered only to the owner, while a non-admin can always be
        // blacklisted from this menu. For example, an owner viewing a manageable non-admin sees
        // six entries: set presenter, set admin, the three kick and mute entries, and blacklist.
        if (roomInfo.isAdmin(userId)) {
            if (roomInfo.ownerId == UserInfoManager.getInstance().myUid) {
                items.add(R.string.ktv_admin_menu_black_list_add);
            }
        } else {
            items.add(R.string.ktv_admin_menu_black_list_add);
        }
        BottomOptionsDialog.newIntInstance(items, (position, item, name) -> {
            // The name shown in the confirmation is the cached nickname when non-empty, otherwise
            // the uid as text.
            String str = String.valueOf(userId);
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(userId);
            if (userInfo != null && !TextUtils.isEmpty(userInfo.nickname)) {
                str = userInfo.nickname;
            }
            String msg;
            // Blacklisting and setting the presenter have fixed confirmation texts. Every other
            // option builds its confirmation from the member name followed by the option label.
            if (item == R.string.ktv_admin_menu_black_list_add) {
                msg = getString(R.string.tips_ktv_admin_menu_black_list_add);
            } else if (item == R.string.presenter_opt_set_presenter) {
                msg = getString(R.string.tips_presenter_opt_set_presenter);
            } else {
                msg = getString(R.string.are_you_sure_confirm, str + name);
            }
            AlertDialog alertDialog = AlertDialog.newInstance(
                    getString(R.string.warning),
                    msg,
                    getString(R.string.submit),
                    getString(R.string.cancel),
                    true
            );
            // The chosen option's string id travels with ConfirmOptionListener, so it can perform
            // the matching action. Cancel only dismisses the alert.
            alertDialog.setConfirmListener(new ConfirmOptionListener(this, item, alertDialog));
            alertDialog.setCancelListener(new AlertDismissListener(alertDialog));
            alertDialog.show(getFragmentManager(), null);
        }).show(getChildFragmentManager(), "ManageOptionDialog");
    };

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    public void onEventMainThread(Accessory info) {
        // Reacts only to type-1 accessory events for the member on this card. A visible accessory
        // loads its url as the avatar frame, and a hidden one loads an empty name instead.
        if (info.type == 1 && info.uid == userId) {
            if (info.show) {
                avatarView.loadAvatarFrame(Glide.with(this), info.url);
            } else {
                avatarView.loadAvatarFrame(Glide.with(this), "");
            }
        }
    }
}
