/*
 * Shows a list of recommended users to follow. initContent registers on EventBus, registers a
 * RecomFocusDataListener with SongDataMgr under id 4065, and sends the user.recommendFocus request
 * with SongDataMgr as its handler, so the reply reaches that listener. The "follow all" button
 * sends every listed uid to user.addFocusByUids, and FocusResponseHandler handles the answer.
 * ClientEvent 1039 reports a single follow result and marks matching entries as followed.
 * releaseData undoes both the EventBus registration and the 4065 listener.
 */
package com.obtalin.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerViewAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.component.DividerItemDecoration;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.event.ClientEvent;
import com.obtalin.manager.NewUserTracker;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.RcFriendInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.TipHelper;
import com.task.HttpJsonTask;
import com.task.TaskManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RecomFocusActivity extends BaseActivity implements View.OnClickListener{
    public RecomAdapter recomAdapter;

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.act_recom_focus);
        EventBus.getDefault().register(this);

        NewUserTracker.track();

        findViewById(R.id.btn_focus_all).setOnClickListener(this);

        recomAdapter = new RecomAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recv_list);
        recyclerView.setLayoutManager(new LinearLayoutManagerEx(this));
        recyclerView.setAdapter(recomAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_line_drawable));

        ((TextView)findViewById(R.id.action_title)).setText(R.string.recom_focus);
        TextView btnEdit = (TextView)findViewById(R.id.action_right);
        btnEdit.setVisibility(View.VISIBLE);
        btnEdit.setText(R.string.next_step);
        // The "next step" action is handled entirely by RecomFocusClickListener.
        btnEdit.setOnClickListener(new RecomFocusClickListener(this));

        SongDataMgr dataMgr = SongDataMgr.getInstance();
        // 4065 is both this listener's key and the request's task type, which ties the response to
        // this listener; releaseData removes it by the same key.
        dataMgr.addListener(new RecomFocusDataListener(this),
                4065);

        URLParam url = new URLParam("user.recommendFocus");
        HttpJsonTask task = new HttpJsonTask(4065, url.buildEncodedQuery(true));
        task.setResponseHandler(dataMgr);
        TaskManager.getInstance().addTask(task);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_focus_all: {
                List<RcFriendInfo> friendList = recomAdapter.friendList;
                JSONArray jArray;
                // A null or empty list leaves jArray null, so no follow request is sent.
                if (friendList != null && friendList.size() != 0) {
                    jArray = new JSONArray();
                    for (RcFriendInfo info : recomAdapter.friendList) {
                        // Uids are collected in list order. For example, users 12 and 34 become
                        // the parameter "[12,34]".
                        jArray.put(info.uid);
                    }
                } else {
                    jArray = null;
                }
                if (jArray != null)
                {
                    NewUserTracker.track();
                    URLParam url = new URLParam("user.addFocusByUids");
                    url.putString("focusUids", jArray.toString());
                    // The task type 4083 only labels this request; its reply goes to
                    // FocusResponseHandler rather than SongDataMgr.
                    HttpJsonTask task = new HttpJsonTask(4083, url.buildEncodedQuery(true));
                    task.setResponseHandler(new FocusResponseHandler());
                    TaskManager.getInstance().addTask(task);
                }
            }
        }
    }

    public void onEventMainThread(ClientEvent clientEvent){
        if(clientEvent.type == 1039){
            ContentValues values = (ContentValues) clientEvent.data;
            // The event carries a ContentValues with "focus" and "uid". A missing "focus" value
            // would fail when unboxed.
            if(values.getAsBoolean("focus")){
                int uid = values.getAsInteger("uid");
                // Every entry with the matching uid is marked, duplicates included, and then the
                // whole list is redrawn.
                for(int i=0;i<recomAdapter.friendList.size();i++)
                {
                    if (recomAdapter.friendList.get(i).uid == uid)
                    {
                        recomAdapter.friendList.get(i).isFan = true;
                    }
                }
                recomAdapter.notifyDataSetChanged();
                TipHelper.showStringRes(R.string.focus_success, Toast.LENGTH_SHORT);
            }else{
                TipHelper.showStringRes(R.string.focus_failed, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public final void releaseData() {
        EventBus.getDefault().unregister(this);
        SongDataMgr.getInstance().removeListener(4065);
    }

    /**
     * Adapter for the recommended users. friendList starts as an empty list, so getItemCount never
     * sees null from construction.
     */
    public class RecomAdapter extends BaseRecyclerViewAdapter {
        public List<RcFriendInfo> friendList;

        public RecomAdapter(RecomFocusActivity context) {
            super(context);
            friendList = new ArrayList<RcFriendInfo>();
        }

        public class Holder extends RecyclerView.ViewHolder {
            public Holder(View v) {
                super(v);
            }

            public AvatarView avatarView;
            public TextView nameText;
            public TextView descText;
            public TextView fansText;
            public Button addFocusButton;
            public TextView focusedText;
        }

        @Override
        public final int getItemCount() {
            return friendList.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder h = (Holder) holder;

            RcFriendInfo info = friendList.get(position);
            getGlideManager().load(info.face)
                    .placeholder(R.drawable.default_avatar)
                    .into(h.avatarView);
            h.avatarView.setUid(info.uid);
            h.avatarView.setName(info.platformNick);
            h.nameText.setText(info.platformNick);
            h.descText.setText(info.singerType);
            h.fansText.setText(getString(R.string.fans_num, info.fansCount));

            // Holders are recycled, so the button is re-enabled on every bind. Which view is
            // shown, the follow button or the "followed" label, is chosen from isFan each time.
            h.addFocusButton.setEnabled(true);
            if(info.isFan) {
                h.addFocusButton.setVisibility(View.GONE);
                h.focusedText.setVisibility(View.VISIBLE);
            }else{
                h.addFocusButton.setVisibility(View.VISIBLE);
                h.focusedText.setVisibility(View.GONE);
            }
            // The position is stored as the button's tag so the click listener can find the row.
            h.addFocusButton.setTag(position);
            h.addFocusButton.setOnClickListener(new RecomFriendRemoveClickListener(this));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but without attaching gives the row the RecyclerView's
            // layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_recom_focous, parent, false);

            Holder holder = new Holder(v);
            holder.avatarView = (AvatarView) v.findViewById(R.id.icon);
            holder.nameText = (TextView) v.findViewById(R.id.tv_name);
            holder.descText = (TextView) v.findViewById(R.id.tv_desc);
            holder.fansText = (TextView)v.findViewById(R.id.tv_fans_num);
            holder.addFocusButton = (Button) v.findViewById(R.id.btn_add_focus);
            holder.focusedText = (TextView)v.findViewById(R.id.tv_focused);
            return holder;
        }
    }

}
