/*
 * The bottom RadioGroup drives the pages: selectTab checks a button, onCheckedChanged maps the
 * checked id back to an index, and showTab swaps fragments tagged "tab0" to "tab4". position
 * remembers the page shown, so a repeat is ignored and onNewIntent can keep the current page when
 * no extra is given. initContent registers the activity with ActivityManager and starts the
 * one-time work. releaseData unregisters the receiver, stops the service and clears the
 * registration only if it still points here.
 */
package com.obtalin.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alravex.admob.GoogleMobileAdsConsentManager;

import com.obtalin.ConnectionChangeReceiver;
import com.obtalin.R;
import com.obtalin.UpdateDownloader;
import com.obtalin.fragments.ContactFragment;
import com.obtalin.fragments.HomeFragment;
import com.obtalin.fragments.KRoomFragment;
import com.obtalin.fragments.PersonNewFragment;
import com.obtalin.fragments.SongChooseFragment;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.service.AppService;
import com.obtalin.task.AdmobPreCacheTask;
import com.obtalin.task.FetchConfigTask;
import com.task.TaskManager;

/**
 * The main screen: five top-level pages (home, KTV rooms, sing, messages, me) switched by the
 * bottom bar. The extra "position" picks the page, on create and on a new intent. It also starts
 * what the logged-in app needs once: consent and ads, config, update check, own info, the
 * keep-alive service and the network receiver.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * The index is at once the "position" value, the fragment tag suffix and the createTab case,
     * so the order must stay in step with all three.
     */
    public static final int[] TAB_IDS = {R.id.radio_home, R.id.radio_ktv, R.id.radio_song, R.id.radio_contact, R.id.radio_me};

    public RadioGroup radioGroup;
    /**
     * -1 until the first page is shown, so showTab never skips its first call.
     */
    public int position = -1;
    public ConnectionChangeReceiver connectionReceiver;
    public final UpdateDownloader updateDownloader = new UpdateDownloader();

    @Override
    public final void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        ActivityManager.getInstance().mainActivity = this;
        getOnBackPressedDispatcher().addCallback(this, new MainBackPressCallback(this));

        radioGroup = findViewById(R.id.main_radio_group);
        // Read once from the layout and handed to the insets applier as its base value.
        int bottomMargin = ((ViewGroup.MarginLayoutParams) radioGroup.getLayoutParams()).bottomMargin;
        ViewCompat.setOnApplyWindowInsetsListener(radioGroup, new WindowInsetsApplier(this, bottomMargin, 0));
        radioGroup.setOnCheckedChangeListener(this);
        // Called after the listener is set, so checking the button runs showTab.
        selectTab(getIntent().getIntExtra("position", 0));

        GoogleMobileAdsConsentManager.getInstance().gatherConsent(this, new ConsentGatheringListener());
        TaskManager.getInstance().addTask(new FetchConfigTask());
        TaskManager.getInstance().addTask(new AdmobPreCacheTask());
        updateDownloader.checkUpdate();
        UserInfoManager.getInstance().updateMyInfo();
        startService(new Intent(this, AppService.class));
        connectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Overridden with nothing, so no insets are applied to the content here; the bottom bar gets
     * its own through its listener.
     */
    @Override
    public final void applyContentInsets() {
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see this intent instead of the one the activity was created with.
        setIntent(intent);
        // Without "position" the current page is kept; e.g. a new intent with position 3 shows
        // page 3.
        selectTab(intent.getIntExtra("position", position));
    }

    public final void selectTab(int index) {
        // Out-of-range values, e.g. 7 or -1, fall back to page 0.
        if (index < 0 || index >= TAB_IDS.length) {
            index = 0;
        }
        // RadioGroup does not call the listener when the button is already checked, and showTab
        // skips the shown page anyway.
        radioGroup.check(TAB_IDS[index]);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not in TAB_IDS, such as -1 when the group is cleared, changes nothing.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
                return;
            }
        }
    }

    /**
     * Each page is made the first time it is shown and only hidden when another one is picked, so
     * it keeps its state.
     */
    public final void showTab(int index) {
        // Reselecting the page already shown does nothing.
        if (index == position) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every other page is hidden, also pages the fragment manager brought back after a
        // restart.
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment other = manager.findFragmentByTag("tab" + i);
            if (other != null && i != index) {
                transaction.hide(other);
            }
        }
        Fragment target = manager.findFragmentByTag("tab" + index);
        if (target == null) {
            transaction.add(R.id.main_content, createTab(index), "tab" + index);
        } else {
            transaction.show(target);
        }
        // Allowing state loss lets a switch after the state is saved still go through instead of
        // throwing.
        transaction.commitAllowingStateLoss();
        // Set right away, though the commit runs later, so a second call in the same frame sees
        // the new page.
        position = index;
    }

    /**
     * Any index other than 1 to 4 gives the home fragment, matching selectTab's fallback to 0.
     */
    public static Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new KRoomFragment();
            case 2: {
                Fragment fragment = new SongChooseFragment();
                Bundle args = new Bundle();
                args.putInt("type", 0);
                fragment.setArguments(args);
                return fragment;
            }
            case 3:
                return new ContactFragment();
            case 4:
                return new PersonNewFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public final void releaseData() {
        unregisterReceiver(connectionReceiver);
        stopService(new Intent(this, AppService.class));
        ActivityManager manager = ActivityManager.getInstance();
        // Cleared only if no newer main activity has replaced this one, e.g. when a new instance
        // was created before this one was destroyed.
        if (manager.mainActivity == this) {
            manager.mainActivity = null;
        }
    }
}
