/*
 * Shows one room's vote history as a paged list. onCreate reads ROOM_ID from the arguments, and
 * appendParams adds it to each request. parseResponse turns the response's data array into
 * KtvVoteHistory rows, and bindItem fills each row from them. The rows reuse KtvVoteHistory's
 * fields: time holds the record id, voteId the room, type the user id, title the nick and result
 * the avatar. initLazyView sets the title bar, the back button and the item click that opens the
 * vote's details.
 */
package com.obtalin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.KtvVoteDetailsActivity;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.event.KtvVote;
import com.obtalin.manager.ActivityManager;
import com.obtalin.url.URLParam;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

//房间全民投票记录
public class KtvVoteRecordListFragment extends SimpleCmdListFragment {
    /**
     * Room whose records are requested; it stays 0 unless the arguments carry ROOM_ID.
     */
    public int roomId;
    /**
     * Built in onCreate, so bindItem depends on onCreate having run first; the pattern puts the
     * date and the time on two lines.
     */
    public SimpleDateFormat dateFormat;

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, Object item, int section, int position) {
        KtvVote.KtvVoteHistory h = (KtvVote.KtvVoteHistory) item;
        AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
        TextView nickView = (TextView) holder.findView(R.id.nick);
        TextView uidView = (TextView) holder.findView(R.id.uid);
        TextView timeView = (TextView) holder.findView(R.id.time);
        TextView countView = (TextView) holder.findView(R.id.count);
        avatarView.setUid(h.type);
        avatarView.loadAvatar(Glide.with(this), h.result);
        nickView.setText(h.title);
        uidView.setText(getString(R.string.rc_id, h.type));
        // The stored value is read as seconds and multiplied by 1000 into the milliseconds Date
        // expects, so 60 becomes 60000 ms.
        timeView.setText(dateFormat.format(new Date(h.time * 1000L)));
        countView.setText(String.valueOf(h.count));
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_vote_history;
    }

    @Override
    public void setupRecyclerView(SimpleListFragment.SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        // Draws a half-dp divider in the shared divider colour between rows, converted to pixels
        // for the current display.
        controller.addItemDecoration(new DividerItemDecoration(true,
                new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)), 0, 0, Util.dpToPxContext(getActivity(), 0.5f), false));
    }

    @Override
    public void appendParams(String apiName, URLParam params, int page) {
        super.appendParams(apiName, params, page);
        // Every page request is scoped to this fragment's room and is added after the superclass's
        // own parameters.
        params.putInt("roomId", roomId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The current roomId is the fallback, so a missing key leaves it at 0 on first
            // creation.
            roomId = bundle.getInt("ROOM_ID", roomId);
        }
        dateFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_simple_list_action_bar;
    }

    @Override
    public ArrayList parseResponse(JSONObject response) {
        // A null response, or one without a data array, yields an empty list rather than null.
        if (response != null) {
            JSONArray jsonArray = response.optJSONArray("data");
            if (jsonArray != null) {
                ArrayList list = new ArrayList();
                KtvVote.KtvVoteHistory h;
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    // If an entry is not an object, optJSONObject returns null and the first opt
                    // call throws; the catch then drops only that entry instead of aborting the
                    // whole page.
                    h = null;
                    JSONObject obj = jsonArray.optJSONObject(i);
                    try {
                        h = new KtvVote.KtvVoteHistory();
                        h.time = obj.optLong("id");
                        h.voteId = obj.optInt("roomId");
                        h.type = obj.optInt("uid");
                        h.title = obj.optString("nick", "");
                        h.result = obj.optString("head", "");
                        h.count = obj.optInt("voteCount");
                    } catch (Exception e) {
                        e.printStackTrace();
                        h = null;
                    }
                    if (h != null) {
                        list.add(h);
                    }
                }
                return list;
            }
        }
        return new ArrayList();
    }

    @Override
    public void initLazyView(View rootView, @Nullable Bundle savedInstanceState) {
        super.initLazyView(rootView, savedInstanceState);
        ((TextView) findViewOrNull(R.id.action_title)).setText(R.string.vote_records_title);
        bindClickById(R.id.action_back, new BackClickListener());
        // Item clicks open the details screen from the top activity, passing the record's room as
        // ROOM_ID and its id as VOTE_ID; a null item is ignored.
        dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                KtvVote.KtvVoteHistory h = (KtvVote.KtvVoteHistory) dataAdapter.getItem(position);
                if (h != null) {
                    Activity activity = ActivityManager.getInstance().getTopActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, KtvVoteDetailsActivity.class);
                        intent.putExtra("ROOM_ID", h.voteId);
                        intent.putExtra("VOTE_ID", h.time);
                        activity.startActivity(intent);
                    }
                }
            }
        };
        // Fills the layout's top_view placeholder with the vote-history header; a ViewStub can be
        // inflated only once.
        ViewStub stub = (ViewStub) findViewOrNull(R.id.top_view);
        stub.setLayoutResource(R.layout.top_vote_history);
        stub.inflate();
    }
}
