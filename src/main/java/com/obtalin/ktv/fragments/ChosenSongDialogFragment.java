/*
 * Shows a bottom-anchored KTV song-picking dialog with a search box, a song list, a header row for
 * singing without a song, and two preference checkboxes. onContentViewCreated wires the views, the
 * KtvChosenAdapter, a DwnToViewHelper and an EventBus subscription. onDestroyView undoes each of
 * these registrations and resets the IMProtoControler queue flag it set. Typing in the search box
 * switches the adapter between searchSongs and loadSongs and swaps the list for the empty text.
 * The header play button joins the sing queue with a placeholder song built from a local file,
 * unless the inRoom flag is set or the user is already singing or queued.
 */
package com.obtalin.ktv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppData;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.activity.AdapterActionListener;
import com.obtalin.activity.SongActivity;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.dialog.BaseCustomDialog;
import com.obtalin.event.KtvEvent;
import com.obtalin.event.ShowEvent;
import com.obtalin.im.IMProtoControler;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.KtvProtoController;
import com.obtalin.ktv.adapter.KtvChosenAdapter;
import com.obtalin.ktv.utils.KtvAnalyticsHelper;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.SongInfo;
import com.obtalin.util.DwnToViewHelper;
import com.obtalin.util.TipHelper;
import com.utils.FileUtils;
import com.utils.RecyclerViewHelper;

import de.greenrobot.event.EventBus;

import app.ui.listeners.ChosenSongCallback;
import app.ui.listeners.ModeCheckListener;
import app.ui.listeners.OriginalCheckListener;
import app.ui.listeners.TopBarTouchListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the cancel, search, empty-text, clear and header play views, and watches the
 * search box as a TextWatcher.
 */
public class ChosenSongDialogFragment extends BaseCustomDialog implements View.OnClickListener, TextWatcher {
    public EditText searchInput;
    public View clearButton;
    public TextView emptyText;
    public RecyclerView songList;
    public KtvChosenAdapter adapter;
    public DwnToViewHelper dataHelper;

    public View playButton;
    public View operaItemView;

    /**
     * Hides the soft keyboard for the window that the given view is attached to, using that view's
     * window token.
     */
    public static void hideKeyboard(View view2) {
        ((InputMethodManager) view2.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(view2.getWindowToken(), 0);
    }

    @Override@Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chosen_song_dialog_layout, container, false);
    }

    @Override
    public void onContentViewCreated(@NonNull View view) {
        clearButton = view.findViewById(R.id.search_del_all);
        // The search box starts empty, so the clear button starts hidden; onTextChanged shows it
        // once there is text.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        emptyText = view.findViewById(R.id.tv_content);
        emptyText.setOnClickListener(this);
        searchInput = view.findViewById(R.id.edit_input);
        searchInput.addTextChangedListener(this);
        songList = view.findViewById(R.id.list);
        RecyclerViewHelper.init(songList);
        songList.setLayoutManager(new LinearLayoutManagerEx(songList.getContext(), RecyclerView.VERTICAL, false));
        songList.setHasFixedSize(true);
        // The helper is registered here and unregistered in onDestroyView; its adapter field is
        // filled in once the adapter exists.
        dataHelper = new DwnToViewHelper(songList);
        dataHelper.register();


        view.findViewById(R.id.ibtn_search).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);

        Configure configure = Configure.getInstance();
        // The big-button preference is read once and used both to build the adapter and to set the
        // checkbox's initial state.
        boolean isBigMode = configure.prefs.getBoolean("ktv_big_btn_mode", false);
        this.adapter = new KtvChosenAdapter(this, isBigMode);
        dataHelper.adapter = this.adapter;
        songList.setAdapter(adapter);
        this.adapter.downloadMode = true;
        this.adapter.playButtonListener = new ChosenSongCallback(this);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Setting the minimum width to the screen width, together with the MATCH_PARENT width from
        // onCreate, makes the dialog span the whole screen.
        view.setMinimumWidth(outMetrics.widthPixels);

        // The header row is inflated without a parent, so it has no layout params. It is given
        // RecyclerView params explicitly because the adapter shows it inside the list.
        operaItemView = LayoutInflater.from(getActivity()).inflate(R.layout.song_opera_arias_item, null);

        operaItemView.setVisibility(View.VISIBLE);
        operaItemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter.headerView = operaItemView;
        // A null keyword makes the adapter show the full list rather than search results.
        adapter.keyword = null;
        playButton = operaItemView.findViewById(R.id.btn_play);
        // The header button background follows the inRoom flag. The QueueStatusChanged handler
        // repeats this check, so the two must change together.
        if (KtvDataManager.instance.inRoom) {
            playButton.setBackgroundResource(R.drawable.choose_song_forbid);
        } else {
            playButton.setBackgroundResource(R.drawable.choose_song_button_header_bg);
        }
        playButton.setOnClickListener(this);

        CheckBox playOriginalCheckBox = (CheckBox) view.findViewById(R.id.ktv_play_original_ck);
        boolean playOriginal = configure.prefs.getBoolean("ktv_play_original", false);
        playOriginalCheckBox.setChecked(playOriginal);
        playOriginalCheckBox.setOnCheckedChangeListener(new OriginalCheckListener());

        CheckBox bigBtnMode = view.findViewById(R.id.ktv_mode_big_btn);
        bigBtnMode.setChecked(isBigMode);

        bigBtnMode.setOnCheckedChangeListener(new ModeCheckListener(this));

        // The original-vocal checkbox also stays visible when it is already checked, so a user who
        // turned it on can still turn it off.
        if (configure.prefs.getBoolean("sing_mode", false) || playOriginal) {
            playOriginalCheckBox.setVisibility(View.VISIBLE);
        } else {
            playOriginalCheckBox.setVisibility(View.GONE);
        }
        // 添加 listener
        adapter.itemClickListener = new AdapterActionListener(this);

        view.findViewById(R.id.rl_top_bar).setOnTouchListener(new TopBarTouchListener(this));

        // Pairs with the unregister call in onDestroyView; events arrive through the
        // onEventMainThread methods below.
        EventBus.getDefault().register(this);

        // The flag stays true while this dialog's view exists and is set back to false in
        // onDestroyView.
        IMProtoControler.getInstance().setPrepareToJoinQueue(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures the base dialog to be full width, as tall as its content, and anchored to the
        // bottom of the screen.
        this.width = ViewGroup.LayoutParams.MATCH_PARENT;
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (dataHelper != null) {
            dataHelper.unregister();
        }
        if (adapter != null) {
            adapter.release();
            // The song cache is cleared after release, so a recreated view starts without stale
            // entries.
            adapter.songCache.clear();
        }


        IMProtoControler.getInstance().setPrepareToJoinQueue(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != adapter) {
            // Rebinds every row on resume so that changes made while another screen was in front,
            // such as in SongActivity, are shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            this.dismissAllowingStateLoss();
        } else if (id == R.id.btn_play) {
            KtvDataManager dataManager = KtvDataManager.instance;
            if (dataManager.inRoom) {
                TipHelper.showStringRes(R.string.cannot_sing_online_by_forbid_queue, Toast.LENGTH_SHORT);
                return;
            }
            int n = AppData.instance.tokenInfo.uid;
            if (dataManager.currentUid == n) {
                this.dismissAllowingStateLoss();
                return;
            }
            if (dataManager.isInSingQueue(n)) {
                this.dismissAllowingStateLoss();
                return;
            }

            hideKeyboard(this.searchInput);

            final SongInfo songInfo = new SongInfo();
            // The placeholder track is qc.mp3 in the app's files directory. If it is still missing
            // after ensureFile, the dialog closes without joining the queue.
            File file = new File(getContext().getFilesDir(), "qc.mp3");
            if (!file.exists()) {
                FileUtils.ensureFile(file.getAbsolutePath());

                if (!file.exists()) {
                    this.dismissAllowingStateLoss();
                    return;
                }
            }

            songInfo.chorus = false;
            songInfo.music = file.getAbsolutePath();
            // currentSong is set before joinQueue, so the data manager already holds the
            // placeholder when the queue request goes out.
            dataManager.currentSong = songInfo;

            // The payload carries id 0, the localized name, an empty lyric, isChorus 0 and the
            // user's nickname. A JSONException is only printed, and whatever was put before it is
            // still sent.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("id", 0);
                jsonObject.put("name", getString(R.string.sing_opera_arias));
                jsonObject.put("lyric", "");
                jsonObject.put("isChorus", 0);
                jsonObject.put("nick", UserInfoManager.getInstance().getMyInfo().nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Passes the fixed value 300L, the user's uid as a string and the JSON payload to the
            // queue request.
            KtvProtoController.instance.joinQueue(300L, "" + UserInfoManager.getInstance().myUid, jsonObject.toString());
            // Records analytics event type 1 with a fixed label string.
            KtvAnalyticsHelper.trackEvent(1, "\u6e05\u5531\u6392\u9ea6");

            this.dismissAllowingStateLoss();
        } else if (id == R.id.ibtn_search) {
            Context ctx = v.getContext();
            ctx.startActivity(new Intent(ctx, SongActivity.class));
        } else if (id == R.id.tv_content) {
            hideKeyboard(this.searchInput);
        } else if (id == R.id.search_del_all) {
            // Clearing the text fires onTextChanged, which reloads the full list and hides this
            // button.
            this.searchInput.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // A non-empty query goes to searchSongs. Empty text clears the keyword and reloads all
        // songs. Visibility is then decided from getItemCount right after that call; for example,
        // a query with no matches gives 0 items, so the empty text is shown and the list is
        // hidden.
        KtvChosenAdapter adapter = this.adapter;
        if (null != adapter) {

            if (!TextUtils.isEmpty(s)) {
                this.adapter.searchSongs(s.toString());
                this.clearButton.setVisibility(View.VISIBLE);
            } else {
                KtvChosenAdapter adapter2 = this.adapter;
                adapter2.keyword = null;
                adapter2.loadSongs();
                this.clearButton.setVisibility(View.GONE);
            }
        }

        String string = this.getString(R.string.search_no_result);
        adapter = this.adapter;
        // A missing adapter counts as empty, so the empty text shows even when there is no
        // adapter.
        boolean bl = adapter == null || adapter.getItemCount() == 0;
        if (!TextUtils.isEmpty(string)) {
            this.emptyText.setText(string);
        }
        this.emptyText.setVisibility(bl ? View.VISIBLE : View.GONE);
        this.songList.setVisibility(bl ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Refreshes the header button whenever the queue status changes, using the same inRoom rule as
     * onContentViewCreated.
     */
    public void onEventMainThread(KtvEvent.QueueStatusChanged queueStatusChanged) {
        if (null != playButton) {
            if (KtvDataManager.instance.inRoom) {
                playButton.setBackgroundResource(R.drawable.choose_song_forbid);
            } else {
                playButton.setBackgroundResource(R.drawable.choose_song_button_header_bg);
            }
        }
    }

    public void onEventMainThread(ShowEvent showEvent) {
        int i = showEvent.type;
        // Type 2006 reloads the songs. Type 2093 finishes the activities above this one and closes
        // the dialog. Any other type is ignored.
        if (i == 2006) {
            if (adapter != null) {
                adapter.loadSongs();
            }
        } else if (i == 2093) {
            // finish every activity stacked above this one
            ActivityManager.getInstance().finishAllActivityTopDown(getActivity());
            dismissAllowingStateLoss();
        }
    }
}
