/*
 * Loads a tab list from SongDataMgr with the command each subclass supplies, then turns every tab
 * into a title and a fragment through the BaseTabsActivity hooks. initContent registers a listener
 * filtered on that command and sends the first request through loadTabs. onSuccess parses the JSON
 * reply into Tab objects and calls showTabsIfReady, which calls initTabs once. onFailure, or a
 * reply with no usable tabs, shows a retry button that sends the request again. Back presses go
 * first to the visible BaseFragments, then to the fragment back stack.
 */
package com.obtalin.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.fragments.BaseFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.util.DataResponseListener;
import com.obtalin.util.OnDataCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AutoTabsActivity extends BaseTabsActivity implements OnDataCallBack {
    /**
     * Set the first time initTabs runs, so a later successful reply replaces tabs without building
     * the tabs a second time.
     */
    public boolean loaded = false;

    /**
     * Kept so releaseData can unregister the same listener instance that initContent registered.
     */
    public DataResponseListener responseListener;

    /**
     * Empty until a reply with at least one usable tab arrives; createTitles and createFragments
     * take their sizes from it.
     */
    public ArrayList<Tab> tabs = new ArrayList<>();

    /**
     * Title and type are the only fields written to and read from a Parcel, in that order.
     */
    public static class Tab implements Parcelable {
        public String title;
        public int type;

        public static final Creator<Tab> CREATOR = new Creator<Tab>() {
            @Override
            public final Tab createFromParcel(Parcel in) {
                // Fields start at their defaults and are then read in the order writeToParcel
                // wrote them: title first, then type.
                Tab tab = new Tab(0);
                tab.title = in.readString();
                tab.type = in.readInt();
                return tab;
            }

            @Override
            public final Tab[] newArray(int size) {
                return new Tab[size];
            }
        };

        public Tab() {
        }

        public Tab(int i) {
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull Parcel parcel, int i) {
            parcel.writeString(title);
            parcel.writeInt(type);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_auto_tabs;
    }

    /**
     * One command string serves as the request, as the listener filter, and as the match in
     * onSuccess and onFailure.
     */
    public abstract String getDataCommand();

    @Override
    public void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        SongDataMgr pm = SongDataMgr.getInstance();
        DataFilter filter = new DataFilter();
        filter.addCommand(getDataCommand());
        responseListener = new DataResponseListener(this);
        // The listener is registered before loadTabs sends the request, so the reply can reach
        // onSuccess or onFailure.
        pm.registerListener(responseListener, filter);
        loadTabs();
        // On a fresh start tabs is still empty here, so this call does nothing until tabs already
        // holds entries.
        showTabsIfReady();
        // BaseActivity creates its back callback disabled; enabling it routes system back presses
        // through handleBackPressed.
        enableBackCallback();
    }

    @Override
    public void releaseData() {
        SongDataMgr pm = SongDataMgr.getInstance();
        // Runs from BaseActivity.onDestroy and detaches the listener registered in initContent.
        pm.unregisterListener(responseListener);
    }

    public final void loadTabs() {
        findViewById(R.id.error_layout).setVisibility(View.GONE);
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        String command = getDataCommand();
        // The reply comes back through onSuccess or onFailure, both matched against this same
        // command.
        SongDataMgr.getInstance().request(null, command, "cmd", command);
    }

    @Override
    public final void onFailure(String cmd, ResponseError error, HashMap extra) {
        if (getDataCommand().equals(cmd)) {
            showRetry();
        }
    }

    public final void showRetry() {
        View view = findViewById(R.id.error_layout);
        view.setVisibility(View.VISIBLE);
        View btn = view.findViewById(R.id.btn_retry);
        // Each call sets a new click listener, replacing the old one, so one tap starts exactly
        // one new load.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTabs();
            }
        });
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess(String cmd, Object object, HashMap extra) {
        if (getDataCommand().equals(cmd)) {
            JSONObject jo = (JSONObject) object;
            // A missing code falls back to -1, so only an explicit code of 0 leads to parsing.
            int code = jo.optInt("code", -1);
            ArrayList<Tab> items = new ArrayList<>();
            if (code == 0) {
                JSONArray jsonArray = jo.optJSONArray("data");
                int count = 0;
                if (jsonArray != null) {
                    count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Entries that are not objects are skipped. A missing name gives an empty
                        // string and a missing type gives 0. For example, data
                        // [{"name":"A","type":2}, 5] yields one tab, A with type 2.
                        if (jsonObject != null) {
                            Tab tab = new Tab();
                            tab.title = jsonObject.optString("name");
                            tab.type = jsonObject.optInt("type");
                            items.add(tab);
                        }
                    }
                }
            }

            // An empty list comes from a non-zero code, a missing data array, or entries that are
            // all skipped. It shows retry and keeps the previous tabs.
            if (items.size() > 0) {
                tabs = items;
                showTabsIfReady();
            } else {
                showRetry();
            }
        }
    }

    public final void showTabsIfReady() {
        // The loaded flag makes initTabs run once. Later calls only hide the loading and error
        // layouts.
        if (tabs.size() > 0 && !loaded) {
            loaded = true;
            initTabs();
        }
        if (tabs.size() > 0) {
            findViewById(R.id.error_layout).setVisibility(View.GONE);
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean shouldInitTabs() {
        // Tab setup is left to showTabsIfReady, because the tab list only exists after the reply.
        return false;
    }

    @Override
    public final String[] createTitles() {
        // Titles and fragments are built by the same index over tabs, so title i belongs to
        // fragment i.
        String[] titles = new String[tabs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.get(i).title;
        }
        return titles;
    }

    @Override
    public final BaseFragment[] createFragments() {

        BaseFragment[] fragments = new BaseFragment[tabs.size()];
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = createFragment(tabs.get(i));
        }
        return fragments;
    }

    public abstract BaseFragment createFragment(Tab tab);

    @Override
    public final boolean handleBackPressed() {
        // Fragments are walked from the end of the list, so the last one added gets the first
        // chance to take the back press. Only visible BaseFragments are asked. Returning false
        // tells BaseActivity to finish the activity.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f.isVisible() && f instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) f;
                if (baseFragment.shouldInterceptBack()) return true;
            }
        }
        if (fm.getBackStackEntryCount() != 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
