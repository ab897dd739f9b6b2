/*
 * Shows a fixed-size dialog that downloads one song's audio file to a temporary media path and
 * reports its progress. When the content view is built, it looks up the task stored under id 4097
 * in the shared TaskManager. It reuses that task only if it is a LocalSongDownloadTask for the
 * same song that is still running or finished with HTTP 200; otherwise it stops that task and
 * starts a new one. The dialog registers itself as a download handler, so progress and finish
 * callbacks drive the bar, the percentage text and the tip text. The button cancels the task and
 * stops id 4097 before closing, while destroying the view only detaches the dialog from the task's
 * listeners.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.model.SongSummary;
import com.obtalin.task.HttpFileDownloadTask;
import com.obtalin.task.LocalSongDownloadTask;
import com.obtalin.util.Util;
import com.task.Task;
import com.task.TaskManager;
import com.utils.FileUtils;
import com.utils.LogUtils;

import java.net.HttpURLConnection;
import java.util.Locale;

public class LocalSongDownloadDialog extends BaseCustomDialog implements View.OnClickListener, HttpFileDownloadTask.HttpDownloadHandler {

    public SongSummary song;
    public TextView tipsText;
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView songTitleText;
    public TextView cancelButton;
    public LocalSongDownloadTask downloadTask;
    public int progress;

    @Override
    public void onContentViewCreated(@NonNull View v) {
        // Sets both dialog dimensions to the same value, 250dp converted to pixels, so the frame
        // is square.
        width = height = Util.dpToPx(v.getResources(), 250);
        progressBar = v.findViewById(R.id.progressBar);
        progressText = v.findViewById(R.id.tv_progress);
        tipsText = v.findViewById(R.id.tips);
        songTitleText = v.findViewById(R.id.song_title);
        cancelButton = v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        if (song != null) {
            TaskManager tm = TaskManager.getInstance();
            Task task;
            // The task map is read while holding the TaskManager instance's own lock.
            synchronized (tm) {
                task = tm.tasks.get(4097);
            }
            if (task != null && task instanceof LocalSongDownloadTask) {
                //已经有下载任务
                LocalSongDownloadTask lsTask = (LocalSongDownloadTask) task;
                // Reuse rule: same songId, and either state 2, which the branch below treats as in
                // progress, or state 1 with result 200. For example, state 1 with result 404 is
                // not reused, so that task is stopped and a fresh one is created.
                if (lsTask.songSummary != null && lsTask.songSummary.songId == song.songId
                    && (lsTask.state == 2 || (lsTask.state == 1 && lsTask.result == HttpURLConnection.HTTP_OK))) {
                    downloadTask = lsTask;
                }
            }
            // Any other task under 4097 is stopped so the new task can take the id: one for a
            // different song, of another type, or finished without 200.
            if (task != null && downloadTask == null) {
                TaskManager.getInstance().stop(4097);
            }
            if (downloadTask != null) {
                // A running task gets this dialog as a handler. A finished one only shows 100% and
                // the done text, with no listener attached.
                if (downloadTask.state == 2) {
                    tipsText.setText(R.string.download_to_local_song_doing);
                    downloadTask.addHandler(this);
                } else {
                    updateProgress(100);
                    tipsText.setText(R.string.download_to_local_song_done);
                    cancelButton.setText(R.string.ok);
                }
            } else {
                // The temp name keeps the source extension. For example, an mp3Path ending in
                // ".mp3" gives "song_download_temp.mp3" in the media directory.
                String tempPath = AppCacheDir.getMediaDir("song_download_temp." + FileUtils.getExtension(song.mp3Path));
                downloadTask = new LocalSongDownloadTask(song.mp3Path, tempPath, 4097);
                downloadTask.taskType = 4097;
                downloadTask.songSummary = song;
                // The task is registered as its own handler as well as the dialog's, so it also
                // receives the download callbacks.
                downloadTask.addHandler(downloadTask);
                downloadTask.addHandler(this);
                TaskManager.getInstance().addTask(downloadTask);
                tipsText.setText(R.string.download_to_local_song_doing);
            }
            songTitleText.setText(song.songName);
        }
    }

    /**
     * Skips UI work when the value is unchanged; since progress starts at 0, a call with 0 does
     * nothing. The null check covers calls made before the views are bound.
     */
    public void updateProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            if (progressBar != null) {
                progressBar.setProgress(progress);
                progressText.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }
        }
    }

    @Override
    public void onFileDownloading(int id, String url, long countSize, long doneSize) {
        LogUtils.log("LocalSongDownloadDialog", "onFileDownLoading,id:%d,total:%d,current:%d,url:%s"
                , id, countSize, doneSize, url);
        // Computed in float and then truncated, so 512 of 2048 bytes gives 25.
        updateProgress((int) (doneSize * 100f / countSize));
    }

    @Override
    public void onFileDownloadFinish(int id, int state, String url, String savePath) {
        LogUtils.log("LocalSongDownloadDialog", "onFileDownloadFinish，id:%d,retCode:%d,url:%s,savePath:%s",id, state, url, savePath);
        // Only 200 counts as success. The button text becomes OK, but onClick still cancels and
        // stops the task in every case.
        if (state == 200) {
            updateProgress(100);
            tipsText.setText(R.string.download_to_local_song_done);
            cancelButton.setText(R.string.ok);
        } else {
            tipsText.setText(R.string.download_to_local_song_fail);
        }
    }

    @Override
    public void onClick(View v) {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        TaskManager.getInstance().stop(4097);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        Bundle bundle = getArguments();
        if (bundle != null) {
            song = bundle.getParcelable("SONG");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_song, container, false);
        // Back presses and outside touches do not close the dialog; only the button dismisses it.
        this.setCancelable(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadTask != null) {
            // Removes only this dialog, so a running download continues and a later dialog can
            // attach to it through the 4097 lookup.
            downloadTask.listeners.remove(this);
        }
    }
}
