/*
 * Shows a user's short-audio works as a three-column grid that pages by pulling: pull down reloads
 * page 0, pull up asks for the next page, and the loading layout's reload repeats the current
 * page. initContent reads the user id from the uid extra and requests page 0 of pageSize items.
 * Replies reach onSuccess or onError, which keep only the song._userShortAudio and
 * song._userShortVideo commands and pass the page echoed in the request params to handleResponse.
 * handleResponse builds WorkInfo items, creates the adapter on first data, clears it for page 0,
 * appends the new items and switches the loading view and pull modes.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.http.Response;
import com.obtalin.R;
import com.obtalin.adapter.ProductionAdapter;
import com.obtalin.component.LoadingLayout;
import com.obtalin.component.pulltorefresh.PullToRefreshAlphaScrollView;
import com.obtalin.component.pulltorefresh.PullToRefreshBase;
import com.obtalin.family.net.utils.ErrorInfo;
import com.obtalin.family.net.utils.OnResponseListener;
import com.obtalin.family.net.utils.RcParamParser;
import com.obtalin.family.net.utils.ResponseInfo;
import com.obtalin.family.utils.LifeCycleResponseListener;
import com.obtalin.model.WorkInfo;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.videoclips.dao.ShortMediaDao;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortAudioActivity extends BaseActivity implements View.OnClickListener,OnResponseListener,
        PullToRefreshBase.OnRefreshListener2, LoadingLayout.OnReLoadCallBack{

    public TextView titleView;
    public PullToRefreshAlphaScrollView refreshView;
    public RecyclerView listView;
    public LoadingLayout loadingLayout;
    public int userId ;
    public ProductionAdapter adapter;
    public LifeCycleResponseListener responseListener;
    public static int pageType;

    public final int pageSize = 20;
    /**
     * Last page asked for; pull-up increments it before the request and pull-down resets it to 0.
     */
    public int page = 0;

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(getLayoutInflater().inflate(R.layout.act_short_audio, null));
        Intent intent = getIntent();
        if (intent != null){
            userId = intent.getIntExtra("uid",0);
        }
        initViews();
        page = 0;
        requestPage(0, pageSize);
    }

    @Override
    public void onClick(View view) {

    }

    public void initViews(){
        refreshView =  findViewById(R.id.refresh_view);
        listView =  findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.action_title);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingLayout.setOnReloadCallBack(this);
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(this);
        configureList(listView);

        // Passed with every request made by requestPage.
        responseListener = new LifeCycleResponseListener(this, this);

        String title = getPageTitle();
        titleView.setText(title);
        loadingLayout.showLoadingView();
    }

    public void configureList(RecyclerView listView){
        RecyclerViewHelper.setupGridList(listView,3);
    }

    @Override
    public void onError(ErrorInfo error) {

        RcParamParser parser = new RcParamParser(error.params);
        String cmd = parser.getCmd();
        // Replies for other commands are ignored; the page comes from the request params, so each
        // reply is applied to the page it asked for.
        if (cmd.equals("song._userShortAudio")||cmd.equals("song._userShortVideo")){
            int page = parser.getInt("page");
            handleResponse(page,error,false);
        }

    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {

        RcParamParser parser = new RcParamParser(responseInfo.params);
        String cmd = parser.getCmd();
        if (cmd.equals("song._userShortAudio")||cmd.equals("song._userShortVideo")){
            int page = parser.getInt("page");
            handleResponse(page,responseInfo.body,true);

        }

    }

    @Override
    public final void onPullDownToRefresh() {
        page = 0;
        requestPage(0, pageSize);
    }

    @Override
    public final void onPullUpToRefresh() {
        // Pull-up requests the next page, which is appended to the list.
        requestPage(++page, pageSize);
    }

    @Override
    public final void onReLoad() {
        // Reload retries the current page.
        requestPage(page, pageSize);
    }

    /**
     * Non-final, like getListKey, so the title and the response array key can be changed by
     * overriding.
     */
    public String getPageTitle(){
        return "音樂片段";
    }

    public String getListKey(){
        return "shortAudioList";
    }


    /**
     * isSuccess selects how response is read: as a raw body wrapped with Response.of, or as an
     * ErrorInfo to report.
     */
    public final void handleResponse(int page,Object response,boolean isSuccess){
        if (isSuccess){
            Response resp =  Response.of(response);
            if (resp.isSuccess()){
                JSONArray data = resp.json.optJSONArray(getListKey());
                List<WorkInfo> list;
                if (data != null && data.length() > 0) {
                    list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        WorkInfo item = new WorkInfo();
                        item.toObject(obj);
                        list.add(item);
                    }
                    // The adapter is created only when the first non-empty page arrives, so until
                    // then adapter stays null.
                    if (adapter == null) {
                        adapter = new ProductionAdapter(this, listView,2,userId,false,"ShortAudioActivity");
                        listView.setAdapter(adapter);
                    }
                    // Page 0 replaces the list: old works stay visible during a pull-down and are
                    // cleared only when the new first page arrives.
                    if (page == 0) {
                        if (adapter.works != null) adapter.works.clear();
                    }

                    adapter.addItems(list);

                    if (adapter.getItemCount() <= 0) {
                        loadingLayout.showEmptyView();
                    } else {
                        loadingLayout.showTargetView();
                        // A short page means no more data: 7 items with pageSize 20 turns pull-up
                        // off, while a full 20 keeps both directions.
                        if (list.size() < pageSize) refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                } else {
                    // An empty page turns off pull-up; with no items at all the empty view is shown.
                    refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if (adapter == null || adapter.getItemCount() <= 0) loadingLayout.showEmptyView();
                }

            }else {
                StatusCodeUtils.showResponseError(resp);
                loadingLayout.showFailureView();
            }
        }else {
            ErrorInfo error = (ErrorInfo) response;
            StatusCodeUtils.showErrorInfo(error);
            loadingLayout.showFailureView();
        }
        // Runs on every path so the pull indicator always stops.
        refreshView.onRefreshComplete();

    }

    /**
     * Sends song._userShortAudio for userId with page and qty as strings; the page travels in the
     * params so handleResponse can tell a first page from a later one.
     */
    public void requestPage(int page, int pageSize) {
        ShortMediaDao dao = ShortMediaDao.getInstance();
        dao.getShortAudioAuthor(responseListener,
                "cmd", "song._userShortAudio",
                "uid", String.valueOf(userId),
                "page", String.valueOf(page),
                "qty", String.valueOf(pageSize));

    }
}
