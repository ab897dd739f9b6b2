/*
 * Pages through the contract records of the singer whose uid comes in the arguments, adding the
 * singer and a fixed type to each request. Each row shows the signing agent's avatar and nickname,
 * the price, and the popularity and experience gains.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.model.HappyContract;
import com.obtalin.url.URLParam;
import com.obtalin.util.Util;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A singer's contract records (the singer's uid comes under this class's name), one row per agent
 * who signed them.
 */
public class AgentRecordListFragment extends SimpleCmdListFragment<HappyContract> {
    public int singerUid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Stays 0 when there are no arguments.
            singerUid = args.getInt("AgentRecordListFragment");
        }
    }

    @Override
    public void appendParams(String cmd, URLParam param, int page) {
        super.appendParams(cmd, param, page);
        // Sent as the string "1" alongside the superclass's paging parameters.
        param.putString("type", "1");
        param.putInt("singer", singerUid);
    }

    @Override
    public ArrayList<HappyContract> parseResponse(JSONObject response) {
        // Records come from the reply's "data" array.
        return HappyContract.listFromJson(response.optJSONArray("data"));
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_hagent_contribution_record;
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, HappyContract contract, int pos, int spanCount) {
        AvatarView avatarView = (AvatarView) holder.findView(R.id.avatar);
        avatarView.setUid(contract.agentUid);
        // A missing agent gives an empty avatar URL and nickname. The price shows as the raw
        // number, while popularity and experience go through Util.formatCount with an empty second
        // argument and get a "+" prefix.
        avatarView.loadAvatar(Glide.with(this), contract.agent != null ? contract.agent.head : "");
        ((TextView) holder.findView(R.id.nick)).setText(contract.agent != null ? contract.agent.nick : "");
        ((TextView) holder.findView(R.id.price)).setText(String.valueOf(contract.price));
        ((TextView) holder.findView(R.id.popularity)).setText("+" + Util.formatCount(contract.popularity, ""));
        ((TextView) holder.findView(R.id.experience)).setText("+" + Util.formatCount(contract.experience, ""));
    }
}
