/*
 * Lists the singer contracts of an agent, whose id comes from the arguments or defaults to the
 * current user, and sends that id as "agent" with each list request. When the agent is the current
 * user, rows show a delete button and the fragment listens for "happyagent.delContract" responses.
 * In onCreate the fragment takes a request id from the shared counter in SongDataMgr, and
 * responses are handled only when their "fromPos" parameter equals it. isViewDestroyed stops
 * callbacks from touching views after teardown. A successful delete removes the matching row and
 * posts a DeleteContract event.
 */
package com.obtalin.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.HappyContract;
import com.obtalin.url.URLParam;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obtalin.listeners.DeleteContractClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class HappyMySingersFragment extends SimpleCmdListFragment implements OnDataCallBack {
    /**
     * Argument key under which a caller passes the agent id to show.
     */
    private static final String KEY_AGENT_ID = "HappyMySingersFragment";
    public int agentId;
    public SimpleDateFormat dateFormat;
    /**
     * Taken from SongDataMgr.lastRequestId in onCreate and compared with each response's "fromPos"
     * parameter.
     */
    public int requestId;
    public DataResponseListener responseListener;
    public boolean isViewDestroyed;

    @Override
    public final ArrayList parseResponse(JSONObject result) {
        if (result != null) {
            JSONArray data = result.optJSONArray("data");
            if (data != null) {
                // A response without a "data" array, or a null response, gives an empty list.
                return HappyContract.listFromJson(data);
            }
        }
        return new ArrayList();
    }

    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap requestParams) {
        if (isViewDestroyed) {
            return;
        }
        int fromPosition = -1;
        try {
            // A missing or non-numeric "fromPos" leaves -1; a value that is not a String also
            // throws here and is ignored.
            fromPosition = Integer.parseInt((String) requestParams.get("fromPos"));
        } catch (Exception e) {
            // ignore
        }
        // The tip appears only for delete requests tagged with this fragment's request id.
        if (fromPosition == requestId && "happyagent.delContract".equals(cmd)) {
            // The error's own message is preferred, and the generic delete-failure text is used
            // when there is none.
            String msg = error != null && !TextUtils.isEmpty(error.message) ? error.message : null;
            if (TextUtils.isEmpty(msg)) {
                TipHelper.showStringRes(R.string.hagent_del_contract_failure, Toast.LENGTH_SHORT);
            } else {
                TipHelper.showText(msg, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public final void onLazyViewDestroyed() {
        isViewDestroyed = true;
        // Uses the same condition as the registration in initLazyView, so the listener is removed
        // only if it was added.
        if (UserInfoManager.getInstance().isMyUid(agentId)) {
            SongDataMgr.getInstance().unregisterListener(responseListener);
        }
        super.onLazyViewDestroyed();
    }

    @Override
    public final void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);
        TextView title = (TextView) findViewOrNull(R.id.action_title);
        title.setText(R.string.hagent_title_singers);

        bindClickById(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    manager.popBackStack();
                }
            }
        });
        // The flag is reset because the view can be created again after an earlier destroy.
        isViewDestroyed = false;
        if (UserInfoManager.getInstance().isMyUid(agentId)) {
            DataFilter filter = BundleAndFilterFactory.filterFor("happyagent.delContract");
            SongDataMgr.getInstance().registerListener(responseListener = new DataResponseListener(this), filter);
        }
        BaseFragment.initActionBar(view);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_simple_list_action_bar;
    }

    @Override
    public final int getItemLayout(int viewType) {
        return R.layout.item_hagent_my_singer;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The current user's uid is the default, and an agent id in the arguments replaces it.
        agentId = UserInfoManager.getInstance().myUid;
        if (args != null) {
            agentId = args.getInt(KEY_AGENT_ID, agentId);
        }
        // Two-digit year, month and day, then 24-hour time, used for the contract end label.
        dateFormat = new SimpleDateFormat("yy.MM.dd HH:mm");
        SongDataMgr.getInstance();
        // The pre-increment gives this instance a new counter value, and it is kept for the whole
        // fragment lifetime.
        requestId = ++SongDataMgr.lastRequestId;
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int viewType) {
        final HappyContract contract = (HappyContract) data;
        AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
        TextView nickName = (TextView) holder.findView(R.id.nick);
        TextView price = (TextView) holder.findView(R.id.price);
        TextView time = (TextView) holder.findView(R.id.end_time);
        TextView delSinger = (TextView) holder.findView(R.id.btn_del_contract);

        avatarView.setUid(contract.uid);
        avatarView.loadAvatar(Glide.with(this), contract.singer != null ? contract.singer.head : "");
        nickName.setText(contract.singer != null ? contract.singer.nick : "");
        price.setText(String.valueOf(contract.price));
        long breakTime = contract.breakTime;
        long endTime = contract.endTime;
        // A positive break time is shown in place of the normal end time, e.g. breakTime 1500 with
        // endTime 2000 shows 1500.
        if (breakTime > 0) endTime = breakTime;
        // The times are in seconds and are multiplied by 1000 for Date's milliseconds; endTime is
        // a long, so the product does not overflow int.
        time.setText(Html.fromHtml(getString(R.string.hagent_contract_time_end_0, dateFormat.format(new Date(1000 * endTime)))));
        // Only the agent themself gets a delete button, which matches registering the delete
        // listener under the same check.
        if (UserInfoManager.getInstance().isMyUid(agentId)) {
            delSinger.setVisibility(View.VISIBLE);
            delSinger.setOnClickListener(new DeleteContractClickListener(this, contract));
        } else {
            delSinger.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        controller.addItemDecoration(new DividerItemDecoration(
                true,
                new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                0,
                0,
                Util.dpToPxContext(getActivity(), 0.5f),
                false
        ));
        // Sets a gray page background behind the divided rows.
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
    }

    @Override
    public final void appendParams(String cmd, URLParam param, int page) {
        super.appendParams(cmd, param, page);
        // Each list request names the agent whose contracts are wanted.
        param.putInt("agent", agentId);
    }

    @Override
    public final void onSuccess(String cmd, Object data, HashMap requestParams) {
        if (isViewDestroyed) {
            return;
        }
        int fromPosition = -1;
        try {
            fromPosition = Integer.parseInt((String) requestParams.get("fromPos"));
        } catch (Exception e) {
            // ignore
        }
        // Drops any response to a request this instance did not tag, including list responses that
        // reach this callback.
        if (fromPosition != requestId) {
            return;
        }
        if ("happyagent.delContract".equals(cmd)) {
            String msg = null;
            int code = -1;
            int id = -1;
            try {
                // The "singer" parameter holds the uid of the removed contract. If it is missing
                // or invalid the method returns without any tip.
                id = Integer.parseInt((String) requestParams.get("singer"));
            } catch (Exception e) {
                // ignore
            }
            if (id == -1) {
                return;
            }
            if (data instanceof JSONObject) {
                JSONObject json = (JSONObject) data;
                code = json.optInt("code", -1);
                // On code 0 the success text is shown even when no row has a matching uid.
                if (code == 0) {
                    // delete item from list
                    List list = dataAdapter.dataList;
                    int size = list.size();
                    for (int i = 0; i < size; ++i) {
                        HappyContract item = (HappyContract) list.get(i);
                        if (item != null && item.uid == id) {
                            // The loop must break after removing, because size was read before the
                            // removal and is now too large.
                            dataAdapter.removeItem(i);
                            EventBus eventBus = EventBus.getDefault();
                            HappyContract.DeleteContract deleteContract = new HappyContract.DeleteContract();
                            deleteContract.contract = item;
                            // Other screens get the removed contract through the EventBus.
                            eventBus.post(deleteContract);
                            break;
                        }
                    }
                    msg = ResUtils.getString(R.string.hagent_del_contract_success);
                } else {
                    // A nonzero code uses the server message, and an empty message falls back to
                    // the generic failure tip below.
                    msg = json.optString("message");
                }
            }
            if (TextUtils.isEmpty(msg)) {
                TipHelper.showStringRes(R.string.hagent_del_contract_failure, Toast.LENGTH_SHORT);
            } else {
                TipHelper.showText(msg, Toast.LENGTH_LONG);
            }
        }
    }
}
