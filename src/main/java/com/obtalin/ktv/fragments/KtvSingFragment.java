/*
 * Bottom-anchored dialog that shows the shared sing queue held by KtvDataManager, a line telling
 * the logged-in user how long they wait, and controls that only managers see. Once its content
 * view exists, it creates a KtvSingPresenter and binds a KtvPMAdapter over the same singQueue
 * list. It then registers on EventBus and lets the presenter add it to KtvDataManager's queue
 * listeners. The queue callbacks notify the adapter, and all but onQueueItemUpdated also recompute
 * the empty state and wait text. QueueStatusChanged events refresh the manager controls.
 * onDestroyView reverses the EventBus registration and both presenter registrations.
 */
package com.obtalin.ktv.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.listeners.AdapterItemListener;
import app.ui.listeners.QueueSwitchListener;

import com.kyleduo.switchbutton.SwitchButton;
import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.component.SpacesItemDecoration;
import com.obtalin.dialog.BaseCustomDialog;
import com.obtalin.event.KtvEvent;
import com.obtalin.ktv.KtvDataManager;
import com.obtalin.ktv.adapter.KtvPMAdapter;
import com.obtalin.ktv.beans.KtvQueueInfo;
import com.obtalin.ktv.beans.SingQueueInfo;
import com.obtalin.ktv.presenters.KtvSingContact;
import com.obtalin.ktv.presenters.KtvSingPresenter;
import com.obtalin.util.Util;
import com.utils.LogUtils;
import com.utils.RecyclerViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class KtvSingFragment extends BaseCustomDialog implements KtvSingContact.View, View.OnClickListener {
    public TextView queueInfoText;
    public TextView actionButton;
    public SwitchButton statusSwitch;
    public RecyclerView queueList;
    public KtvPMAdapter queueAdapter;
    public View emptyLayout;
    public KtvSingPresenter presenter;

    // Total queued time in seconds ahead of the current user
    public int second;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets the inherited dialog geometry before the view is returned; gravity pins the dialog
        // to the bottom edge.
        width = -1;
        height = -2;
        gravity = Gravity.BOTTOM;
        return inflater.inflate(R.layout.fragment_sing_layout, container, false);
    }

    @Override
    public final void onContentViewCreated(@NonNull View root) {
        // Created first because the adapter below takes this presenter, and its constructor
        // already registers for follow replies with SongDataMgr.
        presenter = new KtvSingPresenter(this);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the content to at least the full screen width.
        root.setMinimumWidth(dm.widthPixels);

        TextView statusText = root.findViewById(R.id.queue_status_tv);
        queueInfoText = root.findViewById(R.id.queue_info_tv);
        actionButton = root.findViewById(R.id.queue_status__action_btn);
        statusSwitch = root.findViewById(R.id.queue_status_sb);
        statusSwitch.setOnCheckedChangeListener(new QueueSwitchListener(this));

        queueList = root.findViewById(R.id.list);
        root.findViewById(R.id.cancel).setOnClickListener(this);
        // The same list object feeds the wait calculation, the adapter and the empty-state check.
        ArrayList<SingQueueInfo> queue = KtvDataManager.instance.singQueue;
        refreshQueueState(queue);

        RecyclerView listView = root.findViewById(R.id.list);
        RecyclerViewHelper.setupVerticalListWithDivider(listView);
        int space = Util.dpToPxContext(root.getContext(), 3.0F);
        listView.addItemDecoration(new SpacesItemDecoration(space, space));
        // The "manager" argument goes to the adapter and is read again by updateManagerControls,
        // so the fragment needs arguments to open.
        KtvPMAdapter adapter = new KtvPMAdapter(queue, presenter, getArguments().getBoolean("manager"), this);
        adapter.avatarListener = new AdapterItemListener(this, adapter);
        this.queueAdapter = adapter;
        listView.setAdapter(adapter);

        emptyLayout = root.findViewById(R.id.empty_layout);
        // Runs after queueList is assigned above, since it toggles between the list and the
        // placeholder.
        updateEmptyState(queue, emptyLayout);

        updateManagerControls();
        // Registered after every view exists, because onEventMainThread touches the manager
        // controls; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        // Adds this fragment to KtvDataManager's listeners, so queue changes arrive through the
        // KtvSingContact.View callbacks.
        presenter.start();
        LogUtils.logPrint("KtvSingFragment", "onDialogViewCreated");
    }

    public void onEventMainThread(KtvEvent.QueueStatusChanged event) {
        updateManagerControls();
    }

    /**
     * Non-managers lose both the button and the switch; for managers the switch is unchecked while
     * KtvDataManager.inRoom is set and checked otherwise.
     */
    public final void updateManagerControls() {
        boolean inMicQueue = KtvDataManager.instance.inRoom;
        boolean isManager = getArguments().getBoolean("manager");
        if (isManager) {
            actionButton.setVisibility(View.VISIBLE);
            statusSwitch.setVisibility(View.VISIBLE);
            if (inMicQueue) {
                statusSwitch.setChecked(false);
            } else {
                statusSwitch.setChecked(true);
            }
        } else {
            actionButton.setVisibility(View.GONE);
            statusSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a non-null list, unlike refreshQueueState; an empty one sets the placeholder text and
     * hides the list.
     */
    public final void updateEmptyState(ArrayList queue, View emptyLayout) {
        if (queue.isEmpty()) {
            ((TextView) emptyLayout.findViewById(R.id.empty_text_desc)).setText(R.string.sing_queue_empty);
            queueList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            queueList.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshQueue() {
        updateEmptyState(KtvDataManager.instance.singQueue, emptyLayout);
        refreshQueueState(KtvDataManager.instance.singQueue);
    }

    /**
     * Walks the queue in order, adding each entry's time from KtvDataManager until it reaches the
     * logged-in user. Entries with no queue info are skipped entirely, including the user check.
     * If the user is absent, every found time is summed.
     */
    public final void refreshQueueState(ArrayList queue) {
        if (queue != null && !queue.isEmpty()) {
            second = 0;
            boolean inQueue = false;
            for (Object qObj : queue) {
                SingQueueInfo q = (SingQueueInfo) qObj;
                KtvQueueInfo info = KtvDataManager.instance.getQueueByUid(q.userId);
                if (info == null) continue;
                if (q.userId == AppData.instance.tokenInfo.uid) {
                    inQueue = true;
                    break;
                }
                // Example: entries of 90 and 45 seconds ahead of the user give second = 135 and
                // inQueue true.
                second += info.time;
            }
            updateQueueText(queue.size(), inQueue);
        } else {
            second = 0;
            updateQueueText(0, false);
        }
    }

    public final void updateQueueText(int size, boolean inQueue) {
        // Rounds up to whole minutes, so 135 s is 2.25 and shows as 3. 0 s stays 0, which for a
        // queued user selects the singing text instead.
        float minuteF = second / 60f;
        int minutes = (int) Math.ceil(minuteF);
        String text;
        if (inQueue) {
            if (minutes == 0) {
                text = getResources().getString(R.string.singing);
            } else {
                text = getResources().getString(R.string.in_queue_info, minutes);
            }
        } else {
            // Users not in the queue see the entry count and the summed wait of all entries that
            // have queue info.
            text = getResources().getString(R.string.not_in_queue_info, size, minutes);
        }
        queueInfoText.setText(text);
    }

    @Override
    public void onQueueReset() {
        queueAdapter.notifyDataSetChanged();
        refreshQueue();
    }

    @Override
    public void onQueueUpdated() {
        KtvPMAdapter adapter = queueAdapter;
        // Treats the change as an append, so only the last row is announced as inserted.
        adapter.notifyItemInserted(adapter.queue.size() - 1);
        refreshQueue();
    }

    @Override
    public void onQueueItemUpdated(int position) {
        // Only the row is rebound; the wait text and empty state are left as they are.
        queueAdapter.notifyItemChanged(position);
    }

    @Override
    public void onQueueItemRemoved(int position) {
        // Removes the row, then rebinds rows from that position onward with payload 1 before
        // recomputing the empty state and wait.
        queueAdapter.notifyItemRemoved(position);
        int count = queueAdapter.queue.size() - position + 1;
        if (count > 0) {
            queueAdapter.notifyItemRangeChanged(position, count, 1);
        }
        refreshQueue();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // Loss-tolerant dismiss, so a cancel tap does not throw after the instance state has
            // been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.logPrint("KtvSingFragment", "onDestroyView");
        // Mirrors the registration in onContentViewCreated. The presenter null check covers a view
        // destroyed before its content was set up.
        EventBus.getDefault().unregister(this);
        KtvSingPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.destroy();
        }
    }
}
