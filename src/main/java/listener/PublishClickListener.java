/*
 * Rebuilds a SingRecordData from the saved LocalSongInfo on each click and starts
 * SongCommitActivity with it as the "SingRecordData" extra. Most fields copy across under the same
 * name; recordId goes to musicID, path to finalMp3Path and createLyric to isCreateChorus.
 */
package listener;

import android.content.Intent;
import android.view.View;

import com.database.model.LocalSongInfo;
import com.obtalin.activity.SongCommitActivity;
import com.obtalin.adapter.LocalSongAdapter;
import com.obtalin.model.SingRecordData;

/**
 * Opens the publish screen for a saved local recording, with its recording settings.
 */
public final class PublishClickListener implements View.OnClickListener {
    public final LocalSongAdapter adapter;
    public final LocalSongInfo info;

    public PublishClickListener(LocalSongAdapter adapter, LocalSongInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // A new record is built on every click, so it carries the values info holds at the moment
        // of the click.
        SingRecordData record = new SingRecordData();
        record.musicID = info.recordId;
        record.musicName = info.name;
        record.icon = info.icon;
        record.finalMp3Path = info.path;
        record.recordDuration = info.duration;
        record.recordScore = info.recordScore;
        record.headsetOn = info.headsetOn;
        record.reverbType = info.reverbType;
        record.musicPitch = info.musicPitch;
        record.musicVolume = info.musicVolume;
        record.recordVolume = info.recordVolume;
        record.recordModel = info.recordModel;
        record.isCreateChorus = info.createLyric;
        record.lyricCutPath = info.lyricCutPath;
        record.startTime = info.startTime;
        record.endTime = info.endTime;
        record.extras = info.extras;
        // The adapter's activity is the launching context, so the publish screen opens from the
        // list's own screen.
        Intent intent = new Intent(adapter.activity, SongCommitActivity.class);
        intent.putExtra("SingRecordData", record);
        adapter.activity.startActivity(intent);
    }
}
