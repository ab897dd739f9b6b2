/*
 * Shows the signed-in user's nickname, id, and follow and fan counts, and opens the matching
 * activity for each menu row. The counts come from UserInfoManager's cached info on resume and
 * again when event 1019 arrives over EventBus. The EventBus registration is tied to the view's
 * lifetime. The family-create row has its own click listener; every other row goes through
 * onClick.
 */
package com.obtalin.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtalin.R;
import com.obtalin.activity.FansActivity;
import com.obtalin.activity.FavoriteActivity;
import com.obtalin.activity.FocusActivity;
import com.obtalin.activity.MyWalletActivity;
import com.obtalin.activity.MyWorksNewActivity;
import com.obtalin.activity.SettingActivity;
import com.obtalin.activity.UserInfoEditActivity;
import com.obtalin.event.ClientEvent;
import com.obtalin.listeners.FamilyCreateClickListener;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.model.UserInfo;

import de.greenrobot.event.EventBus;

/**
 * The "Me" page: own name, id and counts, and the ways to one's profile edit, works, favourites,
 * follows, fans, wallet, a new family and the settings.
 */
public class PersonNewFragment extends BaseFragment implements View.OnClickListener {
    public TextView nickView;
    public TextView idView;
    public TextView focusNumView;
    public TextView fanNumView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_new, container, false);
        initActionBar(view);
        nickView = view.findViewById(R.id.tv_nick);
        idView = view.findViewById(R.id.tv_uid);
        focusNumView = view.findViewById(R.id.tv_focus_num);
        fanNumView = view.findViewById(R.id.tv_fan_num);
        int[] ids = {R.id.person_info, R.id.person_works, R.id.person_favorite, R.id.person_focus,
                R.id.person_fans, R.id.person_wallet, R.id.person_setting};
        // All seven rows share this fragment as their listener, and onClick tells them apart by
        // view id.
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.person_family_create).setOnClickListener(new FamilyCreateClickListener(this));
        // Registered with the view and unregistered in onDestroyView, so each view lifetime holds
        // exactly one registration. EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts change with follows made on other screens; event 1019 redraws them.
        UserInfoManager.getInstance().updateMyInfo();
        // The cached info is drawn at once, before any newer values arrive.
        showMyInfo();
    }

    /**
     * Event 1019: the own user info was refreshed.
     */
    public void onEventMainThread(ClientEvent event) {
        // Other event types are ignored.
        if (event.type == 1019) {
            showMyInfo();
        }
    }

    public final void showMyInfo() {
        UserInfo info = UserInfoManager.getInstance().getMyInfo();
        // With no cached info, the views keep whatever they showed before.
        if (info == null) {
            return;
        }
        nickView.setText(info.nickname);
        // Example: uid 1234 shows "ID:1234".
        idView.setText("ID:" + info.uid);
        // The label and count are joined by a space; for example, a count of 12 shows the focused
        // string, a space, then 12.
        focusNumView.setText(getString(R.string.focused) + " " + info.focusNum);
        fanNumView.setText(getString(R.string.fans) + " " + info.fanNum);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Class<?> target;
        if (id == R.id.person_info) {
            target = UserInfoEditActivity.class;
        } else if (id == R.id.person_works) {
            target = MyWorksNewActivity.class;
        } else if (id == R.id.person_favorite) {
            target = FavoriteActivity.class;
        } else if (id == R.id.person_focus) {
            target = FocusActivity.class;
        } else if (id == R.id.person_fans) {
            target = FansActivity.class;
        } else if (id == R.id.person_wallet) {
            target = MyWalletActivity.class;
        } else {
            target = SettingActivity.class;
        }
        // Each row starts a new activity with no extras.
        startActivity(new Intent(getActivity(), target));
    }
}
