/*
 * Shows the current user's avatar, level badge and level-up text above a list of experience tasks,
 * and updates one task when a claim response arrives. The list response goes through
 * parseResponse, which stores the user, redraws the header and turns each task entry into an item.
 * initLazyView binds the header views and registers a listener for "happyagent.experienceGet"
 * responses, and onLazyViewDestroyed removes it. refreshUserInfo uses the header views, so they
 * must be bound before it runs. A successful claim replaces the stored user, raises the matching
 * task's claimed count and posts the new user on the EventBus.
 */
package com.obtalin.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.HappyExperienceItem;
import com.obtalin.model.HappyLevel;
import com.obtalin.model.HappyUser;
import com.obtalin.util.BundleAndFilterFactory;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.OnDataCallBack;
import com.obtalin.util.ResUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.UiUtils;
import com.obtalin.util.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.obtalin.listeners.HappyExperienceClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives claim results through the OnDataCallBack methods, routed by the DataResponseListener it
 * registers.
 */
public class HappyExperienceFragment extends SimpleCmdListFragment implements OnDataCallBack {
    public HappyUser user;
    public AvatarView avatarView;
    public ImageView levelView;
    public TextView levelDescView;
    public DataResponseListener responseListener;

    @Override
    public final ArrayList parseResponse(JSONObject result) {
        // A missing "code" reads as -1, so a response without one counts as a failure and gives an
        // empty list.
        if (result == null || result.optInt("code", -1) != 0) {
            return new ArrayList();
        }
        JSONObject data = result.optJSONObject("data");
        if (data == null) {
            return new ArrayList();
        }
        // The stored user is replaced by whatever fromJson returns; if that is null,
        // refreshUserInfo changes nothing and the header keeps its old values.
        user = HappyUser.fromJson(data.optJSONObject("user"));
        refreshUserInfo();
        JSONArray taskData = data.optJSONArray("taskStatus");
        ArrayList<HappyExperienceItem> list = new ArrayList<>();
        if (taskData != null) {
            int size = taskData.length();
            for (int i = 0; i < size; ++i) {
                JSONObject o = taskData.optJSONObject(i);
                HappyExperienceItem item = null;
                if (o != null) {
                    // getInt throws when "type" is missing or not a number, and the catch then
                    // drops just that entry while the loop goes on with the rest.
                    try {
                        item = new HappyExperienceItem();
                        // The pair (id from "type", experience from "id") is the key that
                        // onSuccess uses to find the task a claim refers to.
                        item.id = o.getInt("type");
                        item.experience = o.optInt("id");
                        // minLevel holds the "get" count and maxLevel the "limit"; bindItem
                        // enables the button only while get < limit, e.g. get 2 and limit 3 gives
                        // an enabled button.
                        item.minLevel = o.optInt("get");
                        item.maxLevel = o.optInt("limit");
                        o.optInt("experience");
                        item.title = o.optString("title");
                        // imageUrl carries the "desc" text shown in the desc view, and description
                        // carries the "hint" text used as the button label.
                        item.imageUrl = o.optString("desc");
                        item.description = o.optString("hint");
                    } catch (Exception e) {
                        e.printStackTrace();
                        item = null;
                    }
                }
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public final void refreshUserInfo() {
        // With no user this does nothing, and with no level the badge and text keep what they
        // showed before.
        if (user != null) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setUid(user.uid);
            avatarView.loadAvatar(Glide.with(this), user.head);

            HappyLevel level = user.level;
            if (level != null) {
                levelView.setImageBitmap(UiUtils.createLevelBadge(level.level, getActivity()));
                // levelUpExp and maxSingersUpLevel fill the string resource, and the result is
                // rendered as HTML so its markup shows as styling.
                String desc = getString(R.string.hagent_level_up_desc, level.levelUpExp, level.maxSingersUpLevel);
                levelDescView.setText(Html.fromHtml(desc));
            }
        }
    }

    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap requestParams) {
        // Only claim failures show the retry tip; failures of other commands are ignored here.
        if ("happyagent.experienceGet".equals(cmd)) {
            TipHelper.showStringRes(R.string.net_error_to_retry, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public final void onLazyViewDestroyed() {
        // This removes the same listener instance that initLazyView stored, so no claim callbacks
        // reach the fragment after its view is gone.
        SongDataMgr.getInstance().unregisterListener(responseListener);
        super.onLazyViewDestroyed();
    }

    @Override
    public final void initLazyView(View view, @Nullable Bundle savedInstanceState) {
        super.initLazyView(view, savedInstanceState);
        avatarView = (AvatarView) findViewOrNull(R.id.avatar);
        levelView = (ImageView) findViewOrNull(R.id.level);
        levelDescView = (TextView) findViewOrNull(R.id.level_desc);
        // The filter lets only "happyagent.experienceGet" responses through. The listener is kept
        // in a field so it can be unregistered later.
        SongDataMgr.getInstance().registerListener(responseListener = new DataResponseListener(this),
                BundleAndFilterFactory.filterFor("happyagent.experienceGet"));

        TextView title = (TextView) findViewOrNull(R.id.action_title);
        title.setText(R.string.hagent_title_up_level);

        bindClickById(R.id.action_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager can be null once the fragment is detached, so back does
                // nothing then.
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    manager.popBackStack();
                }
            }
        });
        BaseFragment.initActionBar(view);
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_happy_experience;
    }

    @Override
    public final int getItemLayout(int viewType) {
        return R.layout.item_hagent_experience_task;
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int viewType) {
        HappyExperienceItem item = (HappyExperienceItem) data;
        TextView title = (TextView) holder.findView(R.id.title);
        TextView desc = (TextView) holder.findView(R.id.desc);
        TextView btn = (TextView) holder.findView(R.id.btn_get);

        title.setText(item.title);
        desc.setText(item.imageUrl);
        btn.setText(item.description);
        // When the claimed count reaches the limit, e.g. get 3 with limit 3, the button is
        // disabled.
        btn.setEnabled(item.minLevel < item.maxLevel);
        // A new listener is made on every bind so that it holds the item now at this position.
        btn.setOnClickListener(new HappyExperienceClickListener(item));
    }

    @Override
    public final void onSuccess(String cmd, Object data, HashMap requestParams) {
        if ("happyagent.experienceGet".equals(cmd)) {
            // Data that is not a JSONObject is treated like a failed response and ends in the tip
            // below.
            JSONObject result = data instanceof JSONObject ? (JSONObject) data : null;
            String msg = null;
            if (result != null) {
                int ret = result.optInt("code", -1);
                // The message is read before the code is checked, so a nonzero code with a server
                // message shows that message below.
                msg = result.optString("message");
                if (ret == 0) {
                    JSONObject o = result.optJSONObject("data");
                    if (o != null) {
                        int type = o.optInt("type"), id = o.optInt("id");
                        String desc = o.optString("hint");
                        HappyUser happyUser = HappyUser.fromJson(o.optJSONObject("user"));
                        // The level-up tip needs both the old and the new level and a strict
                        // increase, e.g. 3 to 4 shows the tip with 4, and 4 to 4 shows nothing.
                        if (user != null && happyUser != null && user.level != null && happyUser.level != null) {
                            int newLevel = happyUser.level.level;
                            if (newLevel > user.level.level) {
                                TipHelper.showText(getString(R.string.hagent_tip_level_up, newLevel), Toast.LENGTH_LONG);
                            }
                        }
                        // The user is replaced even when the new one is null, in which case
                        // refreshUserInfo leaves the header unchanged.
                        user = happyUser;
                        refreshUserInfo();
                        if (dataAdapter != null && dataAdapter.dataList != null) {
                            List dataList = dataAdapter.dataList;
                            int size = dataList.size();
                            for (int i = 0; i < size; ++i) {
                                HappyExperienceItem item = (HappyExperienceItem) dataList.get(i);
                                // Only the first task with a matching (type, id) pair is updated.
                                // Its hint becomes the new button label, and its claimed count
                                // goes up by one, so 0 of 1 becomes 1 of 1 and the button is
                                // disabled on rebind.
                                if (item.id == type && item.experience == id) {
                                    item.description = desc;
                                    item.minLevel += 1;
                                    dataAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                        if (user != null) {
                            // The updated user is broadcast so other subscribers can refresh their
                            // level display.
                            EventBus.getDefault().post(user);
                        }
                        // Returning here skips the error tip, which is for every other outcome.
                        return;
                    }
                }
            }
            // Reached when the data is not JSON, the code is nonzero or "data" is missing; a
            // non-empty server message is preferred over the generic retry text.
            if (TextUtils.isEmpty(msg)) {
                TipHelper.showStringRes(R.string.net_error_to_retry, Toast.LENGTH_SHORT);
            } else {
                TipHelper.showText(msg, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public final void setupRecyclerView(SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // Adds a 0.5dp divider in the shared divider color between task rows.
        controller.addItemDecoration(new DividerItemDecoration(
                true,
                new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                0,
                0,
                Util.dpToPxContext(getActivity(), 0.5f),
                false
        ));
    }
}
