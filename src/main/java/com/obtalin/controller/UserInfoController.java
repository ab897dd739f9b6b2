/*
 * Drives a user profile screen hosted by UserInfoActivity. It binds a UserInfo into the header,
 * counts, age, medals and popularity/wealth rows, and it handles taps on follow, options, avatar,
 * gifts, chorus and family buttons. Network results arrive by two routes: command-string callbacks
 * (onSuccess/onFailure with a cmd) for blacklist and remark requests, and ResponseInfo/ErrorInfo
 * callbacks for the family request sent by loadUserFamily. Follow-state changes come back as
 * EventBus events (ClientEvent 1039/1040, ShowEvent 2059). Each of these sets userInfo.isFan and
 * redraws the button through refreshAttentionButton. The shared public fields tie it together:
 * userId names the viewed profile, UserInfoUpdateHandler sets userInfo before calling
 * bindUserInfo, and updateFamilyInfo fills familyInfo for the family-manage tap.
 */
package com.obtalin.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.http.Response;
import com.http.volley.ResponseError;
import com.obtalin.AppApplication;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.activity.GiftListActivity;
import com.obtalin.activity.PictureActivity;
import com.obtalin.activity.PublishedChorusActivity;
import com.obtalin.activity.UserInfoActivity;
import com.obtalin.adapter.MedalAdapter;
import com.obtalin.adapter.UserTitleAdapter;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.component.LoadingLayout;
import com.obtalin.dialog.AlertDialog;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.event.ClientEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.family.activity.FamilyManageActivity;
import com.obtalin.family.activity.UserGiftRankActivity;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.model.FamilyInfo;
import com.obtalin.family.model.FamilyMemberInfo;
import com.obtalin.family.model.PopularityInfo;
import com.obtalin.family.model.UserRankTitleInfo;
import com.obtalin.family.model.WealthInfo;
import com.obtalin.family.net.utils.BaseDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LevelHelper;
import com.obtalin.family.utils.LifeCycleListener;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.family.views.FamilyDynamicHeaderView;
import com.obtalin.fragments.ContentEditFragment;
import com.obtalin.fragments.PhotoAlbumListFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.im.model.IMFriend;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.MedalInfo;
import com.obtalin.model.PhotoInfo;
import com.obtalin.model.TokenInfo;
import com.obtalin.model.UserInfo;
import com.obtalin.util.ActivityUtils;
import com.obtalin.util.AppUtils;
import com.obtalin.util.BlurTransformation;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.GiftCardCell;
import com.obtalin.util.IntentHelper;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.ResUtils;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.utils.FinityItemLayout;
import com.utils.ImageCell;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as click listener, data callback, response listener, lifecycle listener and
 * content-edit listener, so every callback below shares the same fields.
 */
public class UserInfoController extends BaseController implements View.OnClickListener, OnDataCallBack, OnResponseListener, LifeCycleListener, ContentEditFragment.Listener {
    public FamilyDynamicHeaderView familyHeaderView;
    public ImageCell<FamilyMemberInfo> familyMemberCell;
    public UserInfoActivity activity;
    public AvatarPlusView avatarView;
    public ImageView backgroundImage;
    public TextView nameText;
    public ImageView vipIcon;
    public TextView editText;
    public TextView fansText;
    public TextView attentionText;
    public TextView locationText;
    public TextView signText;
    public TextView nicknameText;
    public TextView rcIdText;
    public TextView ageText;
    public TextView productionText;
    public TextView productionShadowText;
    public TextView achievementText;
    public TextView achievementShadowText;
    public RecyclerView titleRecycler;
    public ImageView sexIcon;
    public ImageView badgeImage;
    public TextView extraInfoText;
    public View attentionBar;
    public TextView attentionButton;
    public View attentionGroup;
    public View selfActions;
    public AlertDialog cancelFocusDialog;
    public View loadingView;
    public FinityItemLayout giftLayout;
    public FinityItemLayout familyMemberLayout;
    public ImageView levelIcon;
    public TextView familyNumText;
    public LoadingLayout loadingLayout;
    public LinearLayout medalContainer;
    public RecyclerView medalRecycler;
    public LinearLayout popularityRow;
    public LinearLayout wealthRow;
    public View wealthDivider;

    /**
     * Profile being viewed; events and responses compare their uid with it so that results for
     * other users leave this page alone.
     */
    public int userId;
    public UserInfo userInfo;
    public UserTitleAdapter titleAdapter;
    public SongDataMgr songDataMgr;
    public UserInfoManager userInfoManager;
    public UserInfoUpdateHandler userInfoUpdateListener;
    public DataResponseListener dataListener;
    public int lastLoadFlag;
    /**
     * Set only from blacklist.checkUser, putUserIn and pushUserOut responses; it chooses whether
     * the options menu offers putting the user in or taking them out of the blacklist.
     */
    public boolean inBlackList;
    /**
     * Cleared at the end of updateFamilyInfo on every outcome, success or failure.
     */
    public boolean familyLoading;
    public boolean familyJoinPending;
    public LifeCycleResponseListener familyJoinListener;
    public GiftCardCell giftCell;
    /**
     * Null until a family response has been parsed; the img_more tap and getManageRole read it.
     */
    public FamilyInfo familyInfo;
    public MedalAdapter medalAdapter;
    public IMFriend imFriend;
    /**
     * True when the user has no songs; in that case the production texts are not rewritten by
     * bindUserInfo.
     */
    public boolean noProduction;

    /**
     * The intent carries the rank type and the UserRankTitleInfo as extras and is started through
     * ActivityManager, so the given context only supplies the target component.
     */
    public static void openUserGiftRank(UserInfoController controller, Context context, int type, UserRankTitleInfo info) {
        Intent intent = new Intent(context, UserGiftRankActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", info);
        ActivityManager.startCurrentActivity(intent);
    }

    /**
     * Fills every profile view from the given user; it touches views, so it runs on the main
     * thread, and it hides the loading view first so the content shows even if a later step fails.
     */
    public final void bindUserInfo(UserInfo user){
        LinearLayout medalBox = medalContainer;
        loadingView.setVisibility(View.GONE);
        LogUtils.logPrint("UserInfoController", "info:" + user.uid);
        // The background reuses the avatar URL through a blur transform, with the default avatar
        // as placeholder; dontAnimate skips the crossfade.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new BlurTransformation(20, 0.1f));
        RequestManager glideRequestManager = Glide.with(this.activity);
        glideRequestManager.load(user.head).apply(requestOptions).placeholder(R.drawable.default_avatar).dontAnimate().into(backgroundImage);
        avatarView.loadAvatar(glideRequestManager, user.head);
        avatarView.loadAvatarFrame(glideRequestManager, user.getAvatarName());
        // A friend entry's display name takes priority over the server nickname; the
        // friend.remarkFriend success path rewrites this same view.
        if (imFriend != null) {
            nicknameText.setText(imFriend.getDisplayName());
        } else {
            nicknameText.setText(user.nickname);
        }
        String location = user.areaName;
        if (location != null) {
            locationText.setText(location);
        } else {
            locationText.setText("-");
        }
        // Sex 0 shows the female icon; any other value, including unknown ones, shows the male
        // icon.
        if (user.sex == 0) {
            sexIcon.setImageResource(R.drawable.icon_sex_f);
        }else {
            sexIcon.setImageResource(R.drawable.icon_sex_m);
        }

        Resources res = AppApplication.getAvalibleContext().getResources();
        int songNum = user.songNum;
        // With zero or negative songs the production texts keep whatever they showed before, and
        // only noProduction changes.
        if (songNum > 0) {
            String production = res.getString(R.string.production_, Util.formatCount(songNum, ""));
            productionText.setText(production);
            productionShadowText.setText(production);
            noProduction = false;
        } else {
            noProduction = true;
        }

        String birth = user.birth;
        // Only a birth string with exactly three dash-separated parts is parsed; anything else, or
        // null, shows "-".
        if (birth != null && birth.split("-").length == 3) {
            Calendar calendar = Calendar.getInstance();

            // Fallbacks used for any part that fails to parse: year 1970, January, day 1.
            int birthyear = 1970;
            int birthmonth = 0;
            int birthday = 1;

            String[] parts = birth.split("-");
            if (parts.length == 3) {
                try {
                    birthyear = Integer.parseInt(parts[0]);
                } catch (Exception e) {
                }
                try {
                    birthmonth = Integer.parseInt(parts[1]);
                } catch (Exception e) {
                }
                // The stored month is 1-based while Calendar.MONTH is 0-based, so "05" becomes 4;
                // a month of 0 or an unparsed month stays 0 (January).
                if (birthmonth > 0) {
                    birthmonth -= 1;
                }
                try {
                    birthday = Integer.parseInt(parts[2]);
                } catch (Exception e) {
                }
                // A negative day is reset to 1; a day of 0 is kept and compares as earlier than
                // any real date.
                if (birthday < 0) {
                    birthday = 1;
                }
            }
            calendar.setTimeInMillis(System.currentTimeMillis());
            int yearNow = calendar.get(Calendar.YEAR);
            int monthNow = calendar.get(Calendar.MONTH);
            int dateNow = calendar.get(Calendar.DATE);
            int age;
            // Example: born in year N-30, month "05", day "20", and today is the 10th of May in
            // year N. Then birthmonth is 4, monthNow is 4 and 10 < 20, so age drops from 30 to 29.
            age = (yearNow - birthyear);
            if (monthNow < birthmonth || (monthNow == birthmonth && dateNow < birthday)) {
                //如果还没过生日，那么岁数减1
                age -= 1;
            }

            Resources resources = AppApplication.getAvalibleContext().getResources();
            // Age 1 or more shows the number with a suffix, age 0 shows the under-one-year text,
            // and a negative age means the birth date lies in the future.
            if (age >= 1) {
                ageText.setText(age + resources.getString(R.string.age));
            } else if (age >= 0) {
                ageText.setText(R.string.age_less_one_year);
            } else {
                //还没有出生
                ageText.setText(R.string.not_born);
            }
        } else {
            ageText.setText("-");
        }

        attentionText.setText(res.getString(R.string.focused) + " " + String.valueOf(user.focusNum));
        fansText.setText(res.getString(R.string.fans) + " " + String.valueOf(user.fanNum));
        int singerLevelIconRes = ResUtils.getSingerLevelIcon(user.level, activity);
        vipIcon.setImageResource(singerLevelIconRes);
        PopularityInfo popularityInfo;
        // The charm icon reads the controller's userInfo field, not the parameter;
        // UserInfoUpdateHandler assigns that field before calling here. A non-positive resource id
        // leaves the previous icon in place.
        if (userInfo != null && (popularityInfo = userInfo.popularity) != null) {
            int charmLevelResId = LevelHelper.getCharmLevelResId(popularityInfo.level);
            if (charmLevelResId > 0) {
                levelIcon.setImageResource(charmLevelResId);
            }
        }
        levelIcon.setOnClickListener(this);
        rcIdText.setText(activity.getResources().getString(R.string.rc_id, user.uid));
        vipIcon.setOnClickListener(this);
        // An empty or missing signature shows a placeholder; otherwise the signature gets a prefix
        // string.
        if (user.sign == null || user.sign.length() == 0) {
            signText.setText(res.getString(R.string.left_nothing));
        } else {
            signText.setText(res.getString(R.string.sign) + user.sign);
        }

        nameText.setText(user.nickname);
        if(user.photos != null && (!user.photos.isEmpty())){

        }
        // Sets the follow button and the self/other action bars for this user before the medal and
        // level sections are bound.
        refreshAttentionButton(user);
        ArrayList<MedalInfo> medals = user.medals;
        // The adapter's list is replaced by this same list object and redrawn; with no medals the
        // whole medal box is hidden.
        if (medals != null && medals.size() > 0) {
            medalAdapter.medals = medals;
            medalAdapter.notifyDataSetChanged();
            String achievement = activity.getString(R.string.achievement_, Util.formatCount(medals.size(), ""));
            achievementText.setText(achievement);
            achievementShadowText.setText(achievement);
            medalBox.setVisibility(View.VISIBLE);
        } else {
            medalBox.setVisibility(View.GONE);
        }
        // When popularity and wealth are both present or both absent, both rows are shown, and
        // each row is bound only if its value exists.
        if ((user.popularity != null && user.wealth != null) || (user.popularity == null && user.wealth == null)) {
            //都有值或者都没值
            popularityRow.setVisibility(View.VISIBLE);
            wealthRow.setVisibility(View.VISIBLE);
            wealthDivider.setVisibility(View.VISIBLE);
            PopularityInfo popularity = user.popularity;
            if (popularity != null) {
                bindLevelRow(popularityRow, popularity.title, activity.getString(R.string.family_popularity_format, Util.formatCount(popularity.popularity, "")), LevelHelper.getLevelResId(user.popularity.level, R.drawable.charm_level_image_1, R.drawable.charm_level_image_11, "charm_level_image_"));
            }
            WealthInfo wealth = user.wealth;
            if (wealth != null) {
                bindLevelRow(wealthRow, wealth.title, activity.getString(R.string.family_wealth_format, Util.formatCount(wealth.wealth, "")), LevelHelper.getLevelResId(user.wealth.level, R.drawable.wealth_level_image_1, R.drawable.wealth_level_image_13, "wealth_level_image_"));
            }
        } else {
            //其一不是空
            popularityRow.setVisibility(View.VISIBLE);
            // Only one value exists. The wealth row and divider become INVISIBLE, not GONE, so
            // they keep their space, and whichever value exists is drawn into the popularity row.
            wealthDivider.setVisibility(View.INVISIBLE);
            wealthRow.setVisibility(View.INVISIBLE);
            PopularityInfo popularity = user.popularity;
            if (popularity != null) {
                bindLevelRow(popularityRow, popularity.title, activity.getString(R.string.family_popularity_format, Util.formatCount(popularity.popularity, "")), LevelHelper.getLevelResId(user.popularity.level, R.drawable.charm_level_image_1, R.drawable.charm_level_image_11, "charm_level_image_"));
            }
            WealthInfo wealth = user.wealth;
            if (wealth != null) {
                bindLevelRow(popularityRow, wealth.title, activity.getString(R.string.family_wealth_format, Util.formatCount(wealth.wealth, "")), LevelHelper.getLevelResId(user.wealth.level, R.drawable.wealth_level_image_1, R.drawable.wealth_level_image_13, "wealth_level_image_"));
            }
        }

        // The agent level is drawn as a generated badge bitmap, and the agent price is shown as a
        // formatted count.
        badgeImage.setImageBitmap(UiUtils.createLevelBadge(user.agentLevel, this.activity));
        extraInfoText.setText(Util.formatCount(user.agentPrice, ""));
    }

    /**
     * Requests the viewed user's family with group data. The command name family._userJoinFamily
     * is what onSuccess/onError(ResponseInfo/ErrorInfo) match on before passing the result to
     * updateFamilyInfo.
     */
    public final void loadUserFamily(){
        FamilyDao.getInstance();
        String[] params = new String[]{"cmd", "family._userJoinFamily", "withGroup", String.valueOf(1), "userId", String.valueOf(userId)};
        BaseDao.sendRequest(familyJoinListener, params);
    }

    /**
     * Expects a fixed row layout: child 0 is a LinearLayout whose first child is the ImageView and
     * whose second child is a LinearLayout holding two TextViews. Another layout fails on the
     * casts. The level argument is a drawable resource id that Glide loads.
     */
    public final void bindLevelRow(LinearLayout linearLayout, String title, String text, int level) {
        ViewGroup viewGroup = (LinearLayout) linearLayout.getChildAt(0);
        ImageView imageView = (ImageView) viewGroup.getChildAt(0);
        RequestBuilder<Drawable> glide = Glide.with(activity).load(level).error(R.drawable.defined_light_loading_bg).placeholder(R.drawable.defined_light_loading_bg).dontAnimate();
        glide.into(imageView);
        TextView textView = (TextView) ((LinearLayout) viewGroup.getChildAt(1)).getChildAt(0);
        textView.setBackgroundColor(Color.TRANSPARENT);
        // An empty title or text leaves the view's earlier text in place; the backgrounds are
        // cleared either way.
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
        TextView textView2 = (TextView) ((LinearLayout) viewGroup.getChildAt(1)).getChildAt(1);
        textView2.setBackgroundColor(Color.TRANSPARENT);
        if (!TextUtils.isEmpty(text)) {
            textView2.setText(text);
        }
    }

    @Override
    public void onClick(View view) {
        // Routes by view id. hagent_agent_bg opens the agent screen with mode 0, while
        // btn_goto_hagent and hagent_singer_bg fall through to the final branch with mode 1.
        int userId = this.userId;
        final int id = view.getId();
        if (id == R.id.hagent_agent_bg) {
            IntentHelper.startHappyAgentActivity(userId, 0);
        }else if (id != R.id.btn_goto_hagent && id != R.id.hagent_singer_bg) {
            if (id == R.id.btn_chorus) {
                // If the profile has not loaded yet, sex 1 is sent to the chorus list.
                int sex = userInfo != null ? userInfo.sex : 1;
                Intent intent = new Intent(activity, PublishedChorusActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("sex", sex);
                activity.startActivity(intent);
            } else if (id == R.id.btn_chat) {
                UserInfoActivity activity = this.activity;
                // This id opens a photo-wall list fragment (user.getPhotoWallList) over
                // android.R.id.content, with USER_ID added to the list arguments.
                Bundle args = SimpleCmdListFragment.newArguments("user.getPhotoWallList", true, true, true, ResUtils.getString(R.string.tip_no_data));
                args.putInt("USER_ID", userId);
                PhotoAlbumListFragment f = new PhotoAlbumListFragment();
                f.setArguments(args);
                AppUtils.addFragment(activity, android.R.id.content, f);
            } else if (id == R.id.tv_gift_more) {
                // The activity is taken from the tapped view rather than the controller's field.
                Activity activity = ActivityUtils.getActivity(view);
                Intent intent = new Intent(activity, GiftListActivity.class);
                intent.putExtra("user_id", userId);
                activity.startActivity(intent);
            } else if (id == R.id.user_info_focus || id == R.id.btn_attention) {
                // showLoginDialogIfNeeded returning true means a login prompt was shown, so the
                // tap does nothing else.
                if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                    if (userInfo == null) {
                        TipHelper.showStringRes(R.string.getting_user_info, Toast.LENGTH_SHORT);
                        return;
                    }

                    if (userInfo.isFan) {
                        // Disabling the tapped view blocks repeated taps while the request is
                        // pending; refreshAttentionButton enables attentionButton again once a
                        // result event arrives.
                        view.setEnabled(false);
                        // The confirm dialog is built on first use and then reused; it is shown on
                        // the top activity's fragment manager, not necessarily this page's.
                        if (cancelFocusDialog == null) {
                            cancelFocusDialog = AlertDialog.newInstance(activity.getString(R.string.title_tip), activity.getString(R.string.cancel_focus), activity.getString(R.string.ok), activity.getString(R.string.cancel), true);
                            cancelFocusDialog.setConfirmListener(new ConfirmCancelFollowListener(this));
                            cancelFocusDialog.setCancelListener(new DismissClickListener(this));
                        }
                        FragmentActivity topActivity = ActivityManager.getInstance().getTopActivity();
                        cancelFocusDialog.show(topActivity.getSupportFragmentManager(), "cancelDialog");
                    } else {
                        view.setEnabled(false);
                        // The follow outcome comes back asynchronously as ClientEvent 1039,
                        // handled in onEventMainThread.
                        SongDataMgr.getInstance().addFocus(userId);
                    }
                }
            } else if (id == R.id.user_info_more) {
                if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                    // The menu entries are string resource ids, so the set shown depends on friend
                    // group, follow state and blacklist state; private chat and complaints are the
                    // only entries present in every case.
                    ArrayList list = new ArrayList();
                    list.add(R.string.private_chat);
                    if (imFriend != null && imFriend.groupId >= 0) {
                        list.add(R.string.friend_choose_group);
                        list.add(R.string.friend_set_remark);
                    }
                    if (userInfo != null && userInfo.isFan) {
                        list.add(R.string.cancel_attention);
                    }
                    list.add(inBlackList ? R.string.blacklist_push_user_out : R.string.blacklist_put_user_in);
                    list.add(R.string.complaints);
                    UserOptionsListener userOptionsListener = new UserOptionsListener(this);
                    BottomOptionsDialog bottomOptionsDialog = BottomOptionsDialog.newIntInstance(list, userOptionsListener);
                    bottomOptionsDialog.show(activity.getSupportFragmentManager(), "BottomOptionsDialog_Actions");
                }
            } else if (id == R.id.user_icon) {
                if (!LoginController.getInstance().showLoginDialogIfNeeded()) {
                    if (userInfo == null) {
                        TipHelper.showStringRes(R.string.getting_user_info, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The avatar tap opens the raw head image as a one-item picture list starting
                    // at index 0.
                    ArrayList<PhotoInfo> list = new ArrayList<>();
                    PhotoInfo pi = new PhotoInfo();
                    pi.url = userInfo.headRaw;
                    list.add(pi);
                    PictureActivity.start(0, list);
                }
            } else if (id == R.id.iv_level) {
                IntentHelper.openLevelWebView();
            } else if (id == R.id.img_popularity) {
                String title = "";
                IntentHelper.openWebView(title, "https://webapp.example/app/normal_webviews2/views/porpularity.html");
            } else if (id == R.id.img_more) {
                FamilyInfo familyInfo = this.familyInfo;
                // Family management opens only after a family response set a family with a
                // positive id, which also keeps getManageRole from reading a null familyInfo.
                if (familyInfo != null && familyInfo.id > 0) {
                    ActivityManager.startCurrentActivity(FamilyManageActivity.createIntent(view.getContext(), familyInfo.id, getManageRole()));
                }
            }
        } else {
            IntentHelper.startHappyAgentActivity(userId, 1);
        }
    }

    // -1: not the current user's own family page, 0: member, 1: creator, 2: manager
    private int getManageRole() {
        // Precondition: familyInfo is non-null. Example with a logged-in uid of 7 viewing userId 7
        // with inFamily 1: canManager 1 and creater 7 give 1; creater 9 gives 2; canManager 0
        // gives 0. Viewing another user, or not being in the family, gives -1.
        int role = 0;
        FamilyInfo familyInfo = this.familyInfo;
        AppData appData = AppData.instance;
        TokenInfo tokenInfo = appData.tokenInfo;
        if (tokenInfo != null && userId == tokenInfo.uid && userId > 0 && familyInfo.inFamily == 1) {
            if (familyInfo.canManager == 1) {
                role = ((tokenInfo = appData.tokenInfo) == null || tokenInfo.uid != familyInfo.creater) ? 2 : 1;
            }
        } else {
            role = -1;
        }
        return role;
    }

    /**
     * By the greenrobot EventBus naming convention this runs on the main thread; events whose data
     * is not ContentValues are ignored.
     */
    public void onEventMainThread(ClientEvent event) {
        int userId = this.userId;
        Object data = event.data;

        if (data != null && (data instanceof ContentValues)) {
            ContentValues contentValues = (ContentValues) data;
            switch (event.type) {
                // Follow result: the page's own userInfo takes the new flag whenever the uid
                // matches, before success and failure are told apart.
                case 1039:
                    boolean focus = contentValues.getAsBoolean("focus");
                    if (userInfo != null && Integer.valueOf(userId).equals(contentValues.getAsInteger("uid"))) {
                        userInfo.isFan = focus;
                    }
                    // On success the shared UserInfoManager copy is marked as followed as well,
                    // and the button and toast are updated only when the result concerns this
                    // page.
                    if (focus) {
                        int updateUserInfoId = contentValues.getAsInteger("uid");
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(updateUserInfoId);
                        if (userInfo != null) {
                            userInfo.isFan = focus;
                        }
                        if (updateUserInfoId == userId) {
                            if (this.userInfo != null) {
                                refreshAttentionButton(this.userInfo);
                            }

                            TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // On failure the button is redrawn, which enables it again after onClick
                        // disabled it, and the server status code is shown.
                        if (this.userInfo != null) {
                            refreshAttentionButton(this.userInfo);
                        }
                        int statusCode = contentValues.getAsInteger("code");
                        StatusCodeUtils.showStatusCode(statusCode);
                    }
                    break;
                // Unfollow result: on success both the cached copy and, for this page, the current
                // userInfo lose the follow flag.
                case 1040:
                    boolean isCancel = contentValues.getAsBoolean("isCancel");
                    if (isCancel) {
                        int uid = contentValues.getAsInteger("uid");
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(uid);
                        if (userInfo != null) {
                            userInfo.isFan = false;
                        }

                        if (uid == userId) {
                            if (this.userInfo != null) {
                                this.userInfo.isFan = false;
                                refreshAttentionButton(this.userInfo);
                            }
                        }
                    } else {
                        // A failed unfollow redraws the button so it is enabled again, then shows
                        // a failure toast.
                        if (this.userInfo != null) {
                            refreshAttentionButton(this.userInfo);
                        }
                        TipHelper.showStringRes(R.string.cancel_focus_failed, Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onContentSubmit(ContentEditFragment f, String content) {
        // An unchanged remark sends no request; the method returns true whether or not a request
        // went out.
        if (imFriend != null && !content.equals(imFriend.getDisplayName())) {
            SongDataMgr songdata = songDataMgr;
            String[] strArr = new String[]{"cmd", "friend.remarkFriend", "friendUid", String.valueOf(this.userId), "remark", content};
            songdata.request(null, "friend.remarkFriend", strArr);
        }
        return true;
    }

    public void onEventMainThread(ShowEvent event) {
        switch (event.type) {
            // Follow-state change carried as comma-separated text; only the second field is read,
            // and Boolean.parseBoolean treats anything but "true" as false.
            case 2059:
                LogUtils.logPrint("UserInfoController", "ON User Focus Change");
                Object mixed = event.data;
                if (mixed != null) {
                    String val = mixed.toString();
                    String[] parts = val.split(",");
                    boolean focus = Boolean.parseBoolean(parts[1]);
                    UserInfo userInfo = this.userInfo;
                    if (userInfo != null) {
                        userInfo.isFan = focus;
                        refreshAttentionButton(userInfo);
                    }
                }
                break;
        }
    }

    @Override
    public boolean isActive(){
        // Reports false once the host activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * The flag says what obj holds: true means a response body to parse, false means an ErrorInfo.
     */
    public final void updateFamilyInfo(Object obj, boolean b){
        LoadingLayout loadingLayout = this.loadingLayout;
        FinityItemLayout familyMemberLayout = this.familyMemberLayout;
        if(b){
            Response of = Response.of(obj);
            if (of.isSuccess()) {
                JSONObject data = of.getData();
                if(data != null){
                    FamilyInfo info = new FamilyInfo();
                    info.fillFromJson(data);
                    familyInfo = info;
                    familyHeaderView.bind(Glide.with(activity), info,true);
                    JSONObject jsonObject2 = data.optJSONObject("groupList");
                    if(jsonObject2 != null){
                        // The member count shown comes from groupList.total, not from the length
                        // of the member list.
                        familyNumText.setText(familyNumText.getContext().getString(R.string.family_num_title_format, String.valueOf(jsonObject2.optInt("total"))));
                        JSONArray optJSONArray = jsonObject2.optJSONArray("list");
                        int l = 0;
                        if(optJSONArray != null){
                            l = optJSONArray.length();
                        }
                        // The member strip is filled and shown only for a non-empty list; an empty
                        // list leaves its visibility as it was.
                        if(l > 0){
                            ArrayList<FamilyMemberInfo> arrayList = new ArrayList<>();
                            for(int i = 0; i < l; i++){
                                JSONObject jsonObject = optJSONArray.optJSONObject(i);
                                if(null != jsonObject){
                                    FamilyMemberInfo memberInfo = new FamilyMemberInfo();
                                    memberInfo.fillFromJson(jsonObject);
                                    arrayList.add(memberInfo);
                                }
                            }
                            familyMemberLayout.setDataSource(false, arrayList, familyMemberCell);
                            familyMemberLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // A parsed family with id 0 or less counts as "no family" and shows the empty
                    // view rather than the content.
                    if(info.id > 0){
                        loadingLayout.showTargetView();
                    }else {
                        loadingLayout.showEmptyView();
                    }
                }else{
                    loadingLayout.showEmptyView();
                }
            }else {
                StatusCodeUtils.showResponseError(of);
                loadingLayout.showFailureView();
            }
        }else{
            StatusCodeUtils.showErrorInfo((ErrorInfo) obj);
            loadingLayout.showFailureView();
        }
        familyLoading = false;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // Only the family request is handled here; errors for other commands on this listener are
        // ignored.
        String cmd = new RcParamParser(errorInfo.params).getCmd();
        if(!TextUtils.isEmpty(cmd) && cmd.equals("family._userJoinFamily")){
            updateFamilyInfo(errorInfo, false);
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        // Only the family request is handled here; successes for other commands are ignored.
        String cmd = new RcParamParser(responseInfo.params).getCmd();
        if (!TextUtils.isEmpty(cmd) && cmd.equals("family._userJoinFamily")) {
            updateFamilyInfo(responseInfo.body, true);
        }
    }

    @Override
    public void onFailure(String cmd, ResponseError responseError, HashMap map) {
        // Failures of the background blacklist check and failures without a command show no error.
        if (TextUtils.isEmpty(cmd) || cmd.equals("blacklist.checkUser")) {
            return;
        }

        StatusCodeUtils.showVolleyError(responseError);
    }

    @Override
    public void onSuccess(String cmd, Object response, HashMap map) {
        if (!TextUtils.isEmpty(cmd)) {
            int userId = this.userId;
            IMFriend imFriend = this.imFriend;
            LogUtils.logPrint("UserInfoController", "Cmd : " + cmd + "  " + response.toString() + "   LoadFromCache : false");
            // The blacklist check only stores the flag that the options menu uses for its
            // blacklist entry.
            if(cmd.equals("blacklist.checkUser")){
                Response of = Response.of(response);
                if (of.isSuccess()) {
                    JSONObject data = of.getData();
                    inBlackList = data.optBoolean("inBlackList", false);
                    return;
                }
                StatusCodeUtils.showResponseError(of);
                return;
            } else if(cmd.equals("blacklist.putUserIn")){
                Response of = Response.of(response);
                if (of.isSuccess()) {
                    JSONObject data = of.getData();

                    int uid = data.optInt("objUser", -1);
                    inBlackList = data.optBoolean("inBlackList", false);
                    if (uid > 0) {
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(uid);
                        if (userInfo != null) {
                            userInfo.isFan = false;
                            userInfo.inBlackList = inBlackList;
                            UserInfoManager.getInstance().cacheUserInfo(userInfo);
                        }
                        if (uid == userId) {
                            if (this.userInfo != null) {
                                this.userInfo.isFan = false;
                                refreshAttentionButton(this.userInfo);
                                ContentValues params = new ContentValues();
                                params.put("uid", uid);
                                params.put("isCancel", true);
                                EventBus.getDefault().post(new ClientEvent(1040, params));
                            }
                        }
                    }
                    TipHelper.showStringRes(R.string.blacklist_put_user_in_success, Toast.LENGTH_SHORT);
                    return;
                }
                StatusCodeUtils.showResponseError(of);
                return;
            } else if(cmd.equals("blacklist.pushUserOut")) {
                Response of = Response.of(response);
                if (of.isSuccess()) {
                    // success
                    JSONObject data = of.getData();
                    inBlackList = data.optBoolean("inBlackList", false);

                    int uid = data.optInt("objUser", -1);
                    if (uid > 0) {
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(uid);
                        if (userInfo != null) {
                            userInfo.isFan = false;
                            userInfo.inBlackList = inBlackList;
                            UserInfoManager.getInstance().cacheUserInfo(userInfo);
                        }
                        if (uid == userId) {
                            if (this.userInfo != null) {
                                this.userInfo.isFan = false;
                                refreshAttentionButton(this.userInfo);
                                ContentValues params = new ContentValues();
                                params.put("uid", uid);
                                params.put("isCancel", true);
                                EventBus.getDefault().post(new ClientEvent(1040, params));
                            }
                        }
                    }
                    TipHelper.showStringRes(R.string.blacklist_push_user_out_success, Toast.LENGTH_SHORT);

                    return;
                }

                StatusCodeUtils.showResponseError(of);
                return;
            } else if(cmd.equals("friend.remarkFriend") ){
                // The new remark is read from the map given with the success callback and shown at
                // once as the nickname; friend listeners are then told to refresh.
                if (map != null && imFriend != null) {
                    String remark = (String) map.get("remark");
                    imFriend.remark = remark;
                    nicknameText.setText(imFriend.getDisplayName());

                    if (userInfo != null && userInfo.uid == imFriend.uid) {
                        userInfo.remark = remark;
                    }

                    IMFriendsManager.getInstance().notifyListeners();
                }

                // The success toast is shown even when the map or friend entry is missing.
                TipHelper.showStringRes(R.string.friend_set_remark_success, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * On the user's own profile the edit text, follow bar and self-action views are hidden. For
     * other users the bar is shown and the button enabled again, which undoes the disable from
     * onClick.
     */
    public final void refreshAttentionButton(UserInfo userInfo) {
        View v = attentionGroup;
        TextView textView = attentionButton;
        if (userId == UserInfoManager.getInstance().myUid) {
            editText.setVisibility(View.GONE);
            attentionBar.setVisibility(View.GONE);
            selfActions.setVisibility(View.GONE);
        } else {
            attentionBar.setVisibility(View.VISIBLE);
            textView.setEnabled(true);
            // While following, the button and its group are hidden, so unfollowing goes through
            // the options menu, which lists cancel_attention when isFan is true; the cancel text
            // and icon are still set while hidden.
            if (userInfo.isFan) {
                textView.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                textView.setText(R.string.cancel_attention);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cancel_attention, 0, 0, 0);
            } else {
                textView.setVisibility(View.VISIBLE);
                v.setVisibility(View.VISIBLE);
                textView.setText(R.string.attention);
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attention, 0, 0, 0);
            }
        }
    }

}
