/*
 * Lets the user pick a room from a two-column grid and returns it to the calling activity.
 * onCreate creates the response listener before onViewCreated calls requestRooms, which shows the
 * loading state and asks FamilyDao for the room list. Replies are routed by command name:
 * room.getRoomUserCtrl fills the adapter and switches to the content, empty or failure view, while
 * a room._getRoom reply is parsed as a single room. A tapped item and a single-room reply both end
 * in finishWithRoom, which sets RESULT_OK with the room under "data" and finishes the activity.
 */
package com.obtalin.family.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.http.Response;
import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.adapter.KtvRoomListAdapter;
import com.obtalin.component.LoadingLayout;
import com.obtalin.family.dao.FamilyDao;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.util.StatusCodeUtils;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * K房列表
 */

public class FamilyKRoomListFragment extends BaseFragment implements View.OnClickListener,
        OnResponseListener, LoadingLayout.OnReLoadCallBack, EasyBothAdapter.OnItemClickListener {

    public RecyclerView recyclerView;
    public LoadingLayout loadingLayout;
    public LifeCycleResponseListener responseListener;
    public KtvRoomListAdapter adapter;
    /**
     * Set while a room list request is in flight, so requestRooms ignores repeated calls such as a
     * reload tap; cleared in handleRoomList.
     */
    public boolean loading;

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_family_kroom_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTxtView = (TextView) findViewInRoot(R.id.action_title);
        titleTxtView.setText(getString(R.string.family_bind_room_title));
        findViewInRoot(R.id.action_back).setOnClickListener(this);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadCallBack(this);
        recyclerView = view.findViewById(R.id.list);
        RecyclerViewHelper.setupGridList(recyclerView, 2);

        requestRooms();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is created here so it exists before onViewCreated sends the first request.
        responseListener = new LifeCycleResponseListener(this, this);
    }

    @Override
    public final void onError(ErrorInfo errorInfo) {
        RcParamParser parser = new RcParamParser(errorInfo.params);
        String cmd = parser.getCmd();
        // An empty or unrecognized command is ignored.
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equals("room.getRoomUserCtrl")) {
                handleRoomList(errorInfo, false);
            } else if (cmd.equals("room._getRoom")) {
                handleRoomInfo(errorInfo, false);
            }
        }
    }

    @Override
    public final void onSuccess(ResponseInfo info) {
        RcParamParser parser = new RcParamParser(info.params);
        String cmd = parser.getCmd();
        if (!TextUtils.isEmpty(cmd)) {
            if (cmd.equals("room.getRoomUserCtrl")) {
                handleRoomList(info.body, true);
            } else if (cmd.equals("room._getRoom")) {
                handleRoomInfo(info.body, true);
            }
        }
    }

    @Override
    public final void onReLoad() {
        requestRooms();
    }

    @Override
    public final void onItemClick(View view, int position) {
        // Taps before any rooms are loaded do nothing; position indexes the adapter's rooms list
        // directly.
        if (null != adapter && adapter.getDataCount() > 0) {
            List<KtvRoomInfo> rooms = adapter.rooms;
            KtvRoomInfo roomInfo = (null == rooms ? null : rooms.get(position));
            finishWithRoom(roomInfo);
        }
    }

    /**
     * Builds a KtvRoomInfo from each JSON object in data.list, skipping non-object entries,
     * creates the adapter once and routes its item clicks to this fragment, then shows the empty
     * view for zero rooms and the grid otherwise. Both failure paths show the error and the
     * failure view, whose reload callback calls requestRooms, and loading is cleared at the end of
     * every path.
     */
    public final void handleRoomList(Object object, boolean isSuccess) {
        if (isSuccess) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                JSONObject objData = response.getData();
                JSONArray items = objData.optJSONArray("list");
                int count = (null == items ? 0 : items.length());
                ArrayList<KtvRoomInfo> roomList = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = items.optJSONObject(i);
                    if (null == obj) continue;
                    KtvRoomInfo roomInfo = new KtvRoomInfo();
                    roomInfo.toObject(obj);
                    roomList.add(roomInfo);
                }
                if (null == adapter) {
                    adapter = new KtvRoomListAdapter(this);
                    adapter.itemClickListener = this;
                    recyclerView.setAdapter(adapter);
                }
                adapter.setRooms(roomList);
                if (adapter.getDataCount() == 0) {
                    loadingLayout.showEmptyView();
                } else {
                    loadingLayout.showTargetView();
                }
            } else {
                StatusCodeUtils.showResponseError(response);
                loadingLayout.showFailureView();
            }
        } else {
            StatusCodeUtils.showErrorInfo((ErrorInfo) object);
            loadingLayout.showFailureView();
        }
        loading = false;
    }

    /**
     * Parses the reply data as one room and returns it straight away; on failure the screen stays
     * open, and an error is shown for a non-success response or an ErrorInfo object.
     */
    public final void handleRoomInfo(Object object, boolean isSuccess) {
        if (isSuccess) {
            Response response = Response.of(object);
            if (response.isSuccess()) {
                JSONObject objData = response.getData();
                KtvRoomInfo roomInfo = new KtvRoomInfo();
                roomInfo.toObject(objData);
                finishWithRoom(roomInfo);
            } else {
                StatusCodeUtils.showResponseError(response);
            }
        } else {
            if (object instanceof ErrorInfo) {
                ErrorInfo errorInfo = (ErrorInfo) object;
                StatusCodeUtils.showError(errorInfo.code, errorInfo.message);
            }
        }
    }

    public final void requestRooms() {
        // The guard comes before the loading view is shown, so a duplicate call does not reset the
        // screen.
        if (loading) return;
        loading = true;
        loadingLayout.showLoadingView();
        FamilyDao.getInstance().getRooms(responseListener);
    }

    /**
     * Returns without effect when isActive reports false or the room is null; otherwise the caller
     * reads the chosen room back from the "data" extra.
     */
    public final void finishWithRoom(KtvRoomInfo roomInfo) {
        if (!isActive() || null == roomInfo) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("data", roomInfo);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public final void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.action_back) {
            getActivity().finish();
        }
    }
}
