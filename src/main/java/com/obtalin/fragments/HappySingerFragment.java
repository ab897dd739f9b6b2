/*
 * Shows one singer's profile: their price and price rank, their agent's card or a no-agent notice,
 * and a singer-limits control when the shown user is the logged-in user. The user arrives as a
 * parcelable argument in onCreate. initLazyView binds the views and draws once through updateView,
 * then subscribes to "happyagent.updateLimits" replies from SongDataMgr and to EventBus;
 * onLazyViewDestroyed undoes both subscriptions. Contract and user events update the stored
 * HappyUser and redraw, while limit-update replies relabel the limits control and show a toast.
 * The mDestroyed flag makes network callbacks that arrive after teardown return without touching
 * the views.
 */
package com.obtalin.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.component.AvatarView;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.HappyContract;
import com.obtalin.model.HappySimpleUser;
import com.obtalin.model.HappyUser;
import com.obtalin.util.AppUtils;
import com.obtalin.util.Constants;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.HappyUserBinder;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.obtalin.listeners.SingerLimitsOptionListener;

import org.json.JSONObject;

public class HappySingerFragment extends BaseLazyFragment implements View.OnClickListener, OnDataCallBack {

    /**
     * Profile being shown, or null when there are no arguments. Events and successful limit
     * updates change it in place, and every handler checks it for null first.
     */
    public HappyUser mHappyUser;

    public HappyUserBinder mUserBinder;

    /**
     * Set to true in onLazyViewDestroyed and back to false at the end of initLazyView; onSuccess
     * and onFailure return at once while it is true.
     */
    public boolean mDestroyed;

    public TextView mPriceText;
    public TextView mPriceRankText;
    public View mAgentCardLayout;
    public ImageView mAgentLevel;
    public TextView mAgentNick;
    public TextView mSingersCount;
    public TextView mSingersPrice;
    public AvatarView mAgentAvatar;
    public TextView mContractTimeEnd;

    public TextView mTitlePrice;
    public TextView mTitleAgent;
    public TextView mContractButton;
    public TextView mNoAgentText;
    public TextView mSingerLimits;

    /**
     * Kept so that the same listener instance registered in initLazyView can be unregistered in
     * onLazyViewDestroyed.
     */
    public DataResponseListener mDataResponseListener;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mHappyUser = args.getParcelable("happyUser");
            LogUtils.logPrint("HappySingerFragment", "mHappyUser:" + mHappyUser);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        return inflater.inflate(R.layout.fragment_happy_singer, container, false);
    }

    @Override
    public final void initLazyView(@NonNull View root, @Nullable Bundle state) {
        // updateView dereferences these views without null checks, so the layout must contain
        // every id it uses.
        mTitlePrice = (TextView) findViewOrNull(R.id.title_singer_price);
        mTitleAgent = (TextView) findViewOrNull(R.id.title_my_agent);
        mContractButton = (TextView) findViewOrNull(R.id.btn_contract);
        mPriceText = (TextView) findViewOrNull(R.id.tv_singer_price);
        mPriceRankText = (TextView) findViewOrNull(R.id.tv_singer_price_rank);
        mAgentCardLayout = findViewOrNull(R.id.agent_card_layout);
        mAgentLevel = (ImageView) findViewOrNull(R.id.agent_level);
        mAgentNick = (TextView) findViewOrNull(R.id.agent_nick);
        mSingersCount = (TextView) findViewOrNull(R.id.tv_singers_count);
        mSingersPrice = (TextView) findViewOrNull(R.id.tv_singers_price);
        mAgentAvatar = (AvatarView) findViewOrNull(R.id.agent_avatar);
        mContractTimeEnd = (TextView) findViewOrNull(R.id.tv_contract_time_end);
        mNoAgentText = (TextView) findViewOrNull(R.id.tv_no_agent);
        // Clicks on the limits label and the contract-record entry both go to onClick, which tells
        // them apart by view id.
        mSingerLimits = (TextView) bindClickById(R.id.tv_singer_limits, this);
        bindClickById(R.id.my_contract_record, this);
        mUserBinder = new HappyUserBinder(Glide.with(this));
        // The first draw uses only the argument, before any listener or event subscription exists.
        updateView();

        // The filter limits the registered listener to replies for the update-limits method, the
        // only method onSuccess and onFailure act on.
        DataFilter filter = new DataFilter();
        filter.addMethod("happyagent.updateLimits");
        SongDataMgr.getInstance().registerListener(mDataResponseListener = new DataResponseListener(this), filter);
        EventBus.getDefault().register(this);
        // Cleared last so that a view rebuilt after an earlier teardown accepts callbacks again.
        mDestroyed = false;
    }

    @Override
    public final void onLazyViewDestroyed() {
        mDestroyed = true;
        // Releases the binder and drops both subscriptions, so no reply or event reaches the views
        // after they are gone.
        mUserBinder.release();
        SongDataMgr.getInstance().unregisterListener(mDataResponseListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onSuccess(String method, Object data, HashMap request) {
        if (mDestroyed) {
            return;
        }
        boolean updateLimits = "happyagent.updateLimits".equals(method);
        // Acts only when the profile is the user's own, which is the only case where updateView
        // shows the limits control.
        if (updateLimits && mHappyUser != null && mHappyUser.uid == UserInfoManager.getInstance().myUid) {
            // The new value comes from the request parameters, not from the response. If it does
            // not parse, limits stays -1 and the whole reply is ignored, with no toast.
            String limitsStr = (String) request.get("limits");
            int limits = -1;
            try {
                limits = Integer.parseInt(limitsStr);
            } catch (Exception ignore) {
            }
            if (limits != -1) {
                String msg = null;
                if (data instanceof JSONObject) {
                    JSONObject json = (JSONObject) data;
                    // A code of 0 means success: the model takes the new value and the label
                    // follows the same table as updateView. For example, "2" gives
                    // hagent_singer_limits_2, and any value other than 1 to 3 gives the _0 label.
                    if (json.optInt("code", -1) == 0) {
                        mHappyUser.limits = limits;
                        int limitsRes;
                        switch (limits) {
                            case 1:
                                limitsRes = R.string.hagent_singer_limits_1;
                                break;
                            case 2:
                                limitsRes = R.string.hagent_singer_limits_2;
                                break;
                            case 3:
                                limitsRes = R.string.hagent_singer_limits_3;
                                break;
                            default:
                                limitsRes = R.string.hagent_singer_limits_0;
                                break;
                        }
                        mSingerLimits.setText(limitsRes);
                        msg = ResUtils.getString(R.string.hagent_singer_limits_update_success);
                    } else {
                        msg = json.optString("message");
                    }
                }
                // msg stays empty when data is not a JSONObject or the server sent no message;
                // that case shows the generic failure text briefly, and any other text is shown
                // long.
                if (TextUtils.isEmpty(msg)) {
                    TipHelper.showStringRes(R.string.hagent_singer_limits_update_failure, Toast.LENGTH_SHORT);
                } else {
                    TipHelper.showText(msg, Toast.LENGTH_LONG);
                }
            }
        }
    }

    @Override
    public final void onFailure(String method, ResponseError error, HashMap request) {
        if (mDestroyed) {
            return;
        }
        boolean updateLimits = "happyagent.updateLimits".equals(method);
        // Uses the same own-profile check as onSuccess; the error's message is shown if present,
        // otherwise the generic failure text.
        if (updateLimits && mHappyUser != null && mHappyUser.uid == UserInfoManager.getInstance().myUid) {
            String msg = null;
            if (error != null) {
                msg = error.message;
            }
            if (TextUtils.isEmpty(msg)) {
                TipHelper.showStringRes(R.string.hagent_singer_limits_update_failure, Toast.LENGTH_SHORT);
            } else {
                TipHelper.showText(msg, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Redraws the whole screen from mHappyUser, so event handlers only change the model and call
     * this again.
     */
    public final void updateView() {
        if (mHappyUser != null) {
            mPriceText.setText(String.valueOf(mHappyUser.price));
            mPriceRankText.setText(getString(R.string.hagent_my_price_rank, mHappyUser.priceRank));

            // On the user's own profile the contract button is hidden and the limits label is
            // shown; on anyone else's profile it is the other way round, and the binder sets up
            // the button.
            boolean isMyself = mHappyUser.uid == UserInfoManager.getInstance().myUid;
            if (isMyself) {
                mTitlePrice.setText(R.string.hagent_my_price);
                mTitleAgent.setText(R.string.hagent_my_agent);
                mContractButton.setVisibility(View.GONE);
                mSingerLimits.setVisibility(View.VISIBLE);
                int limitsRes;
                // 1, 2 and 3 map to their own labels; any other value, including 0 or a negative
                // number, uses the _0 label.
                switch (mHappyUser.limits) {
                    case 1:
                        limitsRes = R.string.hagent_singer_limits_1;
                        break;
                    case 2:
                        limitsRes = R.string.hagent_singer_limits_2;
                        break;
                    case 3:
                        limitsRes = R.string.hagent_singer_limits_3;
                        break;
                    default:
                        limitsRes = R.string.hagent_singer_limits_0;
                        break;
                }
                mSingerLimits.setText(limitsRes);
            } else {
                mTitlePrice.setText(R.string.hagent_his_price);
                mTitleAgent.setText(R.string.hagent_his_agent);
                mContractButton.setVisibility(View.VISIBLE);
                mSingerLimits.setVisibility(View.GONE);
                mUserBinder.bindContractButton(mContractButton, mHappyUser);
            }

            HappyContract contract = mHappyUser.contract;
            if (contract != null) {
                HappySimpleUser agent = contract.agent;
                // When the logged-in user is the agent, the contract button is hidden even on
                // another singer's profile, overriding the VISIBLE set just above.
                if (agent.uid == UserInfoManager.getInstance().myUid) {
                    mContractButton.setVisibility(View.GONE);
                }
                mAgentNick.setText(Constants.truncateWithEllipsis(agent.nick));
                mSingersCount.setText(String.valueOf(agent.singersCount));
                // An empty suffix is passed to formatCount.
                mSingersPrice.setText(Util.formatCount(agent.singersPrice, ""));
                mAgentAvatar.setUid(agent.uid);
                mAgentAvatar.loadAvatar(Glide.with(this), agent.head);
                mAgentLevel.setImageBitmap(UiUtils.createLevelBadge(agent.level, getActivity()));
                // The pattern prints a two-digit year, then month, day, hours and minutes, in the
                // default time zone.
                @SuppressLint("SimpleDateFormat")
                DateFormat format = new SimpleDateFormat("yy.MM.dd HH:mm");
                // endTime is in seconds
                Date endTime = new Date(contract.endTime * 1000L);
                mContractTimeEnd.setText(getString(R.string.hagent_contract_time_end, format.format(endTime)));

                mNoAgentText.setVisibility(View.GONE);
                mAgentCardLayout.setVisibility(View.VISIBLE);
            } else {
                mNoAgentText.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the card's space in the layout, so the no-agent
                // notice does not shift the surrounding views.
                mAgentCardLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no user, only the notice, the card and the limits label change; the titles and
            // the contract button keep their layout defaults.
            mNoAgentText.setVisibility(View.VISIBLE);
            mAgentCardLayout.setVisibility(View.INVISIBLE);
            mSingerLimits.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_singer_limits:
                if (mHappyUser != null) {
                    // Offers every limits option except the current one; for example, limits 2
                    // gives the options 0, 1 and 3. A value outside 0 to 3 offers all four.
                    ArrayList<Integer> dataList = new ArrayList<>();
                    int limits = mHappyUser.limits;
                    if (limits != 0) {
                        dataList.add(R.string.hagent_singer_limits_0);
                    }
                    if (limits != 1) {
                        dataList.add(R.string.hagent_singer_limits_1);
                    }
                    if (limits != 2) {
                        dataList.add(R.string.hagent_singer_limits_2);
                    }
                    if (limits != 3) {
                        dataList.add(R.string.hagent_singer_limits_3);
                    }
                    BottomOptionsDialog optionsDialog = BottomOptionsDialog.newIntInstance(dataList, new SingerLimitsOptionListener());
                    optionsDialog.show(this.getChildFragmentManager(), "ManageOptionDialog");
                }
                break;
            case R.id.my_contract_record:
                if (mHappyUser != null) {
                    AgentRecordListFragment fragment = new AgentRecordListFragment();
                    // Opens the contract-record list for happyagent.listContractRecords over
                    // android.R.id.content, passing this user's uid under the key
                    // "AgentRecordListFragment".
                    Bundle bundle = SimpleCmdListFragment.newArguments("happyagent.listContractRecords", true, true, true, ResUtils.getString(R.string.hagent_tip_no_agent));
                    bundle.putInt("AgentRecordListFragment", mHappyUser.uid);
                    fragment.setArguments(bundle);
                    AppUtils.addFragment(getActivity(), android.R.id.content, fragment);
                }
                break;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(HappyContract contract) {
        if (mHappyUser != null && mHappyUser.uid == contract.uid) {
            mHappyUser.contract = contract;
            updateView();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(HappyUser user) {
        if (mHappyUser != null) {
            if (mHappyUser.mergeFrom(user)) {
                updateView();
            }
        }
    }
}
