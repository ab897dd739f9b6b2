/*
 * Lists who voted in one room vote. SimpleCmdListFragment loads the list page by page, calling
 * appendParams for each request, parseResponse for each reply and bindItem for each row. The room
 * and vote ids are read from the arguments once, in onCreate, and added to every request.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.event.KtvVote;
import com.obtalin.url.URLParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The users of one room vote with their vote counts (room.getRoomVote).
 */
public class KtvVoteDetailsFragment extends SimpleCmdListFragment {
    public int roomId;
    public long voteId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, both ids stay 0 and are still sent.
        if (bundle != null) {
            roomId = bundle.getInt("ROOM_ID");
            voteId = bundle.getLong("VOTE_ID");
        }
    }

    @Override
    public void appendParams(String apiName, URLParam params, int page) {
        super.appendParams(apiName, params, page);
        params.putInt("roomId", roomId);
        // The vote id is sent as a decimal string, while the room id goes as an int.
        params.putString("voteId", String.valueOf(voteId));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_simple_list_action_bar;
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_vote_history;
    }

    @Override
    public void initLazyView(View rootView, @Nullable Bundle savedInstanceState) {
        // The base view setup runs before the title and back button are bound.
        super.initLazyView(rootView, savedInstanceState);
        ((TextView) findViewOrNull(R.id.action_title)).setText(R.string.vote_result);
        bindClickById(R.id.action_back, new BackClickListener());
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, Object item, int section, int position) {
        KtvVote.KtvVoteUser user = (KtvVote.KtvVoteUser) item;
        AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
        // The uid is set on the avatar before its image loads through Glide, bound to this
        // fragment's lifecycle.
        avatarView.setUid(user.userId);
        avatarView.loadAvatar(Glide.with(this), user.headUrl);
        ((TextView) holder.findView(R.id.nick)).setText(user.nickname);
        ((TextView) holder.findView(R.id.uid)).setText(getString(R.string.rc_id, user.userId));
        ((TextView) holder.findView(R.id.count)).setText(String.valueOf(user.voteCount));
    }

    @Override
    public ArrayList parseResponse(JSONObject response) {
        // optJSONArray returns null when "data" is absent or is not an array, so a null response
        // and a malformed one both reach parseList as null.
        return KtvVote.KtvVoteUser.parseList(response == null ? null : response.optJSONArray("data"));
    }
}
