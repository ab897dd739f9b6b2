/*
 * Lists the vote records of a room by hosting a KtvVoteRecordListFragment, with the room id taken
 * from the intent (0 when missing) and list settings built for the "room.getRoomVoteRecords"
 * command. Unlike the details screen, only ROOM_ID is passed, and the second flag given to
 * newArguments is true.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obtalin.R;
import com.obtalin.fragments.KtvVoteRecordListFragment;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.util.ResUtils;

public class KtvVoteRecordListActivity extends BaseActivity {

    public int roomId;

    public KtvVoteRecordListFragment recordListFragment;

    @Override
    public final boolean handleBackPressed() {
        return false;
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            roomId = intent.getIntExtra("ROOM_ID", 0);
        }
        setContentView(R.layout.activity_none);
        Bundle arguments = SimpleCmdListFragment.newArguments("room.getRoomVoteRecords", true, true, true,
                ResUtils.getString(R.string.vote_records_empty));
        // ROOM_ID is added after newArguments so it sits in the same bundle the fragment reads.
        arguments.putInt("ROOM_ID", roomId);
        recordListFragment = new KtvVoteRecordListFragment();
        recordListFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, recordListFragment).commit();

        enableBackCallback();
    }

    @Override
    public final void releaseData() {

    }

}
