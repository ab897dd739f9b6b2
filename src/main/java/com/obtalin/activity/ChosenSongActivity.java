/*
 * Builds a ChosenSongController and hands it every view, the adapter, the data manager and a
 * download-to-view helper, so the controller drives the search, the list and the empty state. The
 * controller receives "melody.updateDownloadMelody" responses, search text changes and EventBus
 * events. releaseData undoes these registrations and drops the controller.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.http.volley.DataFilter;
import com.obtalin.R;
import com.obtalin.component.LinearLayoutManagerEx;
import com.obtalin.controller.ChosenSongAdapter;
import com.obtalin.controller.ChosenSongCloseClickListener;
import com.obtalin.controller.ChosenSongController;
import com.obtalin.controller.ChosenSongItemListener;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.DwnToViewHelper;

import de.greenrobot.event.EventBus;

/**
 * The songs already downloaded ("chosen"), with a local search box; the list is reported to the server
 * when it changes.
 */
public class ChosenSongActivity extends BaseActivity {
    public ChosenSongController controller;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_chosen_song);
        ChosenSongController c = new ChosenSongController();
        controller = c;
        c.activity = this;
        // The page the screen was opened from, 0 when absent; the adapter gets the same value.
        c.pageIndex = getIntent().getIntExtra("key_from_type", 0);
        c.dataMgr = SongDataMgr.getInstance();
        c.dataListener = new DataResponseListener(c);
        c.dataMgr.registerListener(c.dataListener, new DataFilter("melody.updateDownloadMelody"));
        c.recyclerView = (RecyclerView) findViewById(R.id.list);
        c.searchEdit = (EditText) findViewById(R.id.search_et);
        c.clearButton = findViewById(R.id.search_clear);
        c.hintView = findViewById(R.id.search_hint);
        c.contentView = findViewById(R.id.content_layout);
        c.emptyView = findViewById(R.id.empty_layout);
        c.clearButton.setOnClickListener(v -> c.searchEdit.setText(""));
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_close).setOnClickListener(new ChosenSongCloseClickListener(c));
        c.recyclerView.setLayoutManager(new LinearLayoutManagerEx(this));
        c.adapter = new ChosenSongAdapter(c, this, c.pageIndex);
        c.adapter.itemListener = new ChosenSongItemListener(c);
        c.recyclerView.setAdapter(c.adapter);
        // The helper watches the recycler view until it is unregistered in releaseData.
        c.viewHelper = new DwnToViewHelper(c.recyclerView);
        c.viewHelper.adapter = c.adapter;
        c.viewHelper.register();
        c.searchEdit.addTextChangedListener(c);
        // Sets the right state before any search text has been typed.
        c.refreshEmptyState();
        // Registered last, after all the controller's fields are set, so no event reaches a
        // half-built controller.
        EventBus.getDefault().register(c);
    }

    @Override
    public void releaseData() {
        super.releaseData();
        ChosenSongController c = controller;
        // Null after a first release, so a second call does nothing.
        if (c != null) {
            EventBus.getDefault().unregister(c);
            c.viewHelper.unregister();
            c.dataMgr.unregisterListener(c.dataListener);
            controller = null;
        }
    }
}
