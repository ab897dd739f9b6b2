/*
 * Three Robolectric tests share one local server that StandIn starts once for the class. The first
 * sends the same request to the API address from URLConst and to a closed local port, and checks
 * the message each failure hands to SongDataMgr's listener. The second builds a query with
 * non-ASCII and long text and decodes it back. The third pages a list five rows at a time through
 * MVCHelper until a short page ends paging.
 */
package com.obtalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.base64.Base64;
import com.obtalin.component.ultraptr.mvc.IDataAdapter;
import com.obtalin.component.ultraptr.mvc.IRefreshView;
import com.obtalin.component.ultraptr.mvc.MVCHelper;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.SongInfo;
import com.obtalin.model.datasource.SongInfoSource;
import com.obtalin.url.URLParam;
import com.task.HttpJsonTask;
import com.task.TaskManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules the jobs rest on: a request's error paths, the Base64 query, and list paging that stops at a short page. */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** Sends user.recommendFocus (task 4065) to url through SongDataMgr and returns the error its listener got. */
    private static String errorOf(String url) {
        // A one-slot array lets the anonymous listener hand back its result; null means no answer
        // yet, which is what await polls for.
        String[] error = new String[1];
        SongDataMgr.getInstance().addListener(new SongDataMgr.OnLoadDataListener() {
            @Override
            public void onDataLoaded(int reqCode, List resultList) {
                // A successful load is recorded as "no error", so the wait ends and the assertion
                // fails with a readable value instead of timing out.
                error[0] = "no error";
            }

            @Override
            public void onError(String message) {
                error[0] = message;
            }
        }, 4065);
        // The listener above and this task share the code 4065.
        HttpJsonTask task = new HttpJsonTask(4065, new URLParam("user.recommendFocus").buildEncodedQuery(true));
        // The URL is set after the task is built, so the same encoded query can go to any address.
        task.url = url;
        task.setResponseHandler(SongDataMgr.getInstance());
        TaskManager.getInstance().addTask(task);
        StandIn.await("the answer", () -> error[0] != null);
        return error[0];
    }

    @Test
    public void anErrorCodeAndANetworkFailureReachTheListenersErrorPath() {
        // The first answer's message comes back as is; for port 1 on localhost, where normally
        // nothing listens, the network failure arrives as the app's exception_tip text.
        assertEquals("please log in", errorOf(com.obtalin.url.URLConst.api()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.exception_tip), errorOf("http://127.0.0.1:1/?param="));
    }

    @Test
    public void theQueryTravelsAsOneLineOfBase64OfUtf8() {
        URLParam param = new URLParam("user.editInfo");
        // 200 extra characters make the encoded text long enough that a line-wrapping Base64
        // encoder would break it, which the next assertion rules out.
        param.putString("sign", "Ária 歌 " + "x".repeat(200));
        String encoded = param.buildEncodedQuery(false);
        assertFalse(encoded.contains("\n"));
        String query = Base64.decode(encoded);
        // Padding the query with '&' on both sides lets one contains() match a parameter at the
        // start, the middle or the end.
        assertTrue(query, ("&" + query + "&").contains("&sign=Ária 歌 " + "x".repeat(200) + "&"));
        assertTrue(query, ("&" + query + "&").contains("&cmd=user.editInfo&"));
        // Input that is not Base64 decodes to an empty string instead of throwing.
        assertEquals("", Base64.decode("not base64!"));
    }

    @Test
    public void loadMoreStopsAfterAShortPage() {
        List<SongInfo> shown = new ArrayList<>();
        // A refresh view with no views and empty callbacks, enough for MVCHelper to run without a
        // layout.
        IRefreshView view = new IRefreshView() {
            public View getContentView() {
                return null;
            }

            public View getSwitchView() {
                return null;
            }

            public void setOnRefreshListener(OnRefreshListener listener) {
            }

            public void showRefreshing() {
            }

            public void showRefreshComplete() {
            }
        };
        MVCHelper<List<SongInfo>> helper = new MVCHelper<>(view, null, null);
        SongInfoSource source = new SongInfoSource("melody._hot", false);
        // With five per page the first page is full, so hasMore stays true; the second brings
        // three (8 minus 5), fewer than five, which ends paging.
        source.pageSize = 5;
        helper.setDataSource(source);
        helper.setAdapter(new IDataAdapter<List<SongInfo>>() {
            public void setData(List<SongInfo> data, boolean isRefresh) {
                // A refresh replaces the rows and a load-more appends them, so shown.size() counts
                // every row received.
                if (isRefresh) shown.clear();
                shown.addAll(data);
            }

            public boolean isEmpty() {
                return shown.isEmpty();
            }
        });
        helper.refresh(false);
        StandIn.await("the first page", () -> shown.size() == 5);
        assertTrue(source.hasMore());
        helper.loadMore();
        StandIn.await("the short second page", () -> shown.size() == 8);
        assertFalse(source.hasMore());
        helper.loadMore();
        int[] steps = {0};
        // The condition turns true on its eleventh check, which only gives a stray third request
        // time to arrive; the page index staying 2 and the rows staying 8 show that none was made.
        StandIn.await("a while", () -> ++steps[0] > 10);
        assertEquals(2, source.pageIndex);
        assertEquals(8, shown.size());
    }
}
