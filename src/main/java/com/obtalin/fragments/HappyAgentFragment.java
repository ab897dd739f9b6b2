/*
 * Shows one agent's profile header and a list of contribution records, where the agent is the
 * HappyUser passed in the "happyUser" argument. onCreate reads that user, and initLazyView binds
 * the header views, fills them through updateUserInfo and registers with EventBus. The
 * command-list base class fetches records using the parameters added in appendParams, parses them
 * with parseResponse and draws each with bindItem. Events carrying a HappyUser, a new
 * HappyContract or a DeleteContract update the shared mHappyUser and redraw the header; a new
 * contract is also inserted at the top of the list.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.obtalin.activity.HappyMarketActivity;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.HappyContract;
import com.obtalin.model.HappyLevel;
import com.obtalin.model.HappyUser;
import com.obtalin.url.URLParam;
import com.obtalin.util.Alert;
import com.obtalin.util.AppUtils;
import com.obtalin.util.Constants;
import com.obtalin.util.ResUtils;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import com.obtalin.listeners.HappyMarketClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class HappyAgentFragment extends SimpleCmdListFragment implements View.OnClickListener {

    public TextView nickText;
    public TextView singersCountText;
    public TextView singersPriceText;
    public TextView experienceText;
    public TextView popularityText;
    public ImageView levelImage;
    public TextView singerLeftText;
    public View levelUpButton;
    public View levelUpDot;
    public AvatarView avatarView;
    /**
     * Assigned only in onCreate from the arguments and may be null; updateUserInfo handles null,
     * but appendParams and the my-singers click read its uid directly and require it to be set.
     */
    public HappyUser mHappyUser;

    @Override
    public final void onLazyViewDestroyed() {
        // Unregisters before the base teardown, matching the register call that ends initLazyView.
        EventBus.getDefault().unregister(this);
        super.onLazyViewDestroyed();
    }

    @Override
    public final void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);

        levelImage = findViewOrNull(R.id.agent_level);
        nickText = findViewOrNull(R.id.agent_nick);
        singersCountText = findViewOrNull(R.id.tv_singers_count);
        singerLeftText = findViewOrNull(R.id.tv_singer_left);
        singersPriceText = findViewOrNull(R.id.tv_singers_price);
        avatarView = findViewOrNull(R.id.agent_avatar);
        experienceText = findViewOrNull(R.id.tv_contracts_experience);
        popularityText = findViewOrNull(R.id.tv_contracts_popularity);

        // 下面一些按钮
        bindClickById(R.id.ll_btn_singer_market, this);
        bindClickById(R.id.ll_btn_my_singers, this);
        // The returned view is kept so updateUserInfo can show or hide the level-up button.
        levelUpButton = bindClickById(R.id.ll_btn_level_up, this);
        levelUpDot = findViewOrNull(R.id.dot_level_up);

        updateUserInfo();

        EventBus.getDefault().register(this);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_happy_agent;
    }

    @Override
    public final int getItemLayout(int viewType) {
        return R.layout.item_hagent_contribution_record;
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int viewType) {
        HappyContract contract = (HappyContract) data;
        AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
        TextView nickText = (TextView) holder.findView(R.id.nick);
        TextView priceText = (TextView) holder.findView(R.id.price);
        TextView popularityText = (TextView) holder.findView(R.id.popularity);
        TextView experienceText = (TextView) holder.findView(R.id.experience);

        // When the contract has no singer, an empty avatar URL and nick are used; popularity and
        // experience always get a leading "+".
        avatarView.setUid(contract.uid);
        avatarView.loadAvatar(Glide.with(this),
                contract.singer != null ? contract.singer.head : "");
        nickText.setText(contract.singer != null ? contract.singer.nick : "");
        priceText.setText(String.valueOf(contract.price));
        popularityText.setText("+" + Util.formatCount(contract.popularity, ""));
        experienceText.setText("+" + Util.formatCount(contract.experience, ""));
    }

    @Override
    public final void appendParams(String cmd, URLParam param, int type) {
        super.appendParams(cmd, param, type);
        // Every records request carries type "0" and the agent's uid as "singer".
        param.putString("type", "0");
        param.putInt("singer", mHappyUser.uid);
    }

    /**
     * Returns the empty-state layout resource; the two overrides below return the loading and
     * error layouts the same way.
     */
    @Override
    public int getLoadingPaddingLeft() {
        return R.layout.hagent_contribution_record_load_empty;
    }

    @Override
    public ArrayList parseResponse(JSONObject response) {
        // A null response or a missing "data" array gives an empty list, never null.
        if (response != null) {
            JSONArray dataArray = response.optJSONArray("data");
            if (dataArray != null) {
                return HappyContract.listFromJson(dataArray);
            }
        }
        return new ArrayList();
    }

    @Override
    public int getLoadingPaddingTop() {
        return R.layout.hagent_contribution_record_load_ing;
    }

    @Override
    public int getLoadingPaddingBottom() {
        return R.layout.hagent_contribution_record_load_error;
    }

    public final void updateUserInfo() {
        if (mHappyUser != null) {
            nickText.setText(Constants.truncateWithEllipsis(mHappyUser.nickname));
            singersCountText.setText(String.valueOf(mHappyUser.singersCount));
            singersPriceText.setText(Util.formatCount(mHappyUser.singersPrice, ""));
            avatarView.setUid(mHappyUser.uid);
            avatarView.loadAvatar(Glide.with(this), mHappyUser.head);
            // The sign prefix is "+" only for positive values: an extraExperience of 5 passes "+",
            // while 0 or a negative value passes "".
            experienceText.setText(Util.formatCount(mHappyUser.extraExperience,
                    mHappyUser.extraExperience > 0 ? "+" : ""));
            popularityText.setText(Util.formatCount(mHappyUser.extraPopularity,
                    mHappyUser.extraPopularity > 0 ? "+" : ""));
            HappyLevel happyLevel = mHappyUser.level;
            if (happyLevel != null) {
                levelImage.setImageBitmap(UiUtils.createLevelBadge(happyLevel.level, getActivity()));
                // Remaining slots are maxSingers minus singersCount; with a maximum of 10 and 3
                // signed, 7 is formatted into hagent_can_sign_singers.
                singerLeftText.setText(getString(R.string.hagent_can_sign_singers, happyLevel.maxSingers - mHappyUser.singersCount));
                // Below the unlock level the popularity value is replaced by the HTML unlock hint
                // at 14sp; at or above it the value stays at 20sp, a reset needed because an
                // earlier call may have shrunk the same TextView.
                if (happyLevel.level < happyLevel.popularityUnlockLevel) {
                    popularityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    popularityText.setText(Html.fromHtml(getString(R.string.hagent_popularity_unlock, happyLevel.popularityUnlockLevel)));
                } else {
                    popularityText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                }
            }

            // For another agent the level-up button is GONE, while the signable-count text becomes
            // INVISIBLE and keeps its space.
            if (mHappyUser.uid == UserInfoManager.getInstance().myUid) {
                // 只有自己的经纪人才显示可升级小按钮和招新条DOT
                levelUpButton.setVisibility(View.VISIBLE);
                singerLeftText.setVisibility(View.VISIBLE);
                if (happyLevel != null && happyLevel.hasUnGetExp > 0) {
                    levelUpDot.setVisibility(View.VISIBLE);
                } else {
                    levelUpDot.setVisibility(View.GONE);
                }
            } else {
                levelUpButton.setVisibility(View.GONE);
                singerLeftText.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no user only the level-up button is hidden; the other header views keep
            // whatever they showed.
            levelUpButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_btn_singer_market) {
            ActivityManager.startActivityOfClass(HappyMarketActivity.class);
        } else if (id == R.id.ll_btn_level_up) {
            // Experience tasks open when the user is unknown or has at least one signed singer;
            // with zero singers an alert is shown instead.
            if (mHappyUser == null || mHappyUser.singersCount > 0) {
                levelUpDot.setVisibility(View.GONE);
                if (mHappyUser != null && mHappyUser.level != null) {
                    // Zeroing hasUnGetExp keeps the dot hidden on later updateUserInfo calls,
                    // which show it only while that value is above 0.
                    mHappyUser.level.hasUnGetExp = 0;
                }

                Bundle args = newArguments("happyagent.experienceTaskList", true, false, false, ResUtils.getString(R.string.hagent_tip_no_experience_item));
                HappyExperienceFragment experienceFragment = new HappyExperienceFragment();
                experienceFragment.setArguments(args);
                AppUtils.addFragment(getActivity(), android.R.id.content, experienceFragment);
            } else {
                // 没有签约的歌手
                BaseActivity activity = ActivityManager.getInstance().getTopActivity();
                if (activity != null) {
                    Alert.Builder builder = new Alert.Builder(activity);
                    builder.setMessage(R.string.hagent_tip_no_singer);
                    builder.negativeText = activity.getString(R.string.hagent_go_to_singer_market_no);
                    builder.setPositiveText(R.string.hagent_go_to_singer_market_yes);
                    builder.cancelClickListener = new HappyMarketClickListener();
                    builder.show();
                }
            }
        } else if (id == R.id.ll_btn_my_singers) {
            int uid = mHappyUser.uid;
            Bundle args = newArguments("happyagent.listSingers", true, true, true,
                    ResUtils.getString(R.string.hagent_tip_no_contract_singer));
            // The agent uid is passed under the key "HappyMySingersFragment".
            args.putInt("HappyMySingersFragment", uid);
            HappyMySingersFragment mySingersFragment = new HappyMySingersFragment();
            mySingersFragment.setArguments(args);
            AppUtils.addFragment(getActivity(), android.R.id.content, mySingersFragment);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mHappyUser = args.getParcelable("happyUser");
            LogUtils.logPrint("HappyAgentFragment", "mHappyUser:" + mHappyUser);
        }
    }

    public void onEventMainThread(HappyUser user) {
        // The header is redrawn only when mergeFrom reports a change; with no current user the
        // event is ignored.
        if (mHappyUser != null && mHappyUser.mergeFrom(user)) {
            updateUserInfo();
        }
    }

    public void onEventMainThread(HappyContract contract) {
        // Only contracts for this agent count; totals are copied from contract.agent when present,
        // and the contract is inserted at adapter index 0 with a matching insertion notice.
        if (mHappyUser != null && contract.agentUid == mHappyUser.uid) {
            if (contract.agent != null) {
                mHappyUser.singersCount = contract.agent.singersCount;
                mHappyUser.singersPrice = contract.agent.singersPrice;
            }
            dataAdapter.dataList.add(0, contract);
            dataAdapter.notifyItemInserted(0);
            updateUserInfo();
        }
    }

    public void onEventMainThread(HappyContract.DeleteContract deleteContract) {
        HappyContract contract = deleteContract.contract;
        if (mHappyUser != null && contract.agentUid == mHappyUser.uid) {
            // An agent with 4 singers worth 1000 who loses a contract priced 200 ends at 3 singers
            // worth 800.
            mHappyUser.singersCount -= 1;
            mHappyUser.singersPrice -= contract.price;
            updateUserInfo();
        }
    }
}
