/*
 * Shows the details of one vote in a room by hosting a KtvVoteDetailsFragment over the whole
 * screen. The room and vote ids come from the launching intent (0 when missing) and are passed on
 * in the fragment's arguments, next to list settings for the "room.getRoomVote" command.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.fragments.KtvVoteDetailsFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.util.ResUtils;

public class KtvVoteDetailsActivity extends BaseActivity {

    public int roomId;
    public long voteId;

    public KtvVoteDetailsFragment voteDetailsFragment;

    @Override
    public final boolean handleBackPressed() {
        // Returning false leaves the back press to the default handling instead of consuming it
        // here.
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            roomId = intent.getIntExtra("ROOM_ID", 0);
            voteId = intent.getLongExtra("VOTE_ID", 0);
        }
        setContentView(R.layout.activity_none);
        Bundle arguments = SimpleCmdListFragment.newArguments("room.getRoomVote", true, false, true,
                ResUtils.getString(R.string.vote_detail_empty));
        arguments.putInt("ROOM_ID", roomId);
        arguments.putLong("VOTE_ID", voteId);
        voteDetailsFragment = new KtvVoteDetailsFragment();
        voteDetailsFragment.setArguments(arguments);
        // The fragment fills R.id.main_content of the otherwise empty layout.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, voteDetailsFragment).commit();

        enableBackCallback();
    }

    @Override
    public final void releaseData() {

    }

}
