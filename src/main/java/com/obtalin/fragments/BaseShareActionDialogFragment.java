/*
 * Dialog fragment listing subclass-supplied share actions in a grid, with a cancel button that
 * dismisses it. onCreateView inflates the share layout and stretches it to the display width;
 * onContentViewCreated fills a four-column grid from getActions() and hands taps to an
 * ActionItemClickListener built with this fragment. Each Action pairs an icon and a title resource
 * with an integer id.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;

import java.util.Arrays;

import com.obtalin.listeners.DismissDialogClickListener;

public abstract class BaseShareActionDialogFragment extends NormalDialogFragment {
    public ShareActionAdapter actionAdapter;

    public abstract Action[] getActions();

    public abstract void onActionSelected(Action action);

    @Override
    public final void onContentViewCreated(@NonNull View parent) {
        RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.share_action_list);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
        actionAdapter = new ShareActionAdapter(this);
        // getActions is read once per content view; the array becomes a fixed-size list whose
        // order is the grid order.
        actionAdapter.replaceData(Arrays.asList(getActions()));
        recyclerView.setAdapter(actionAdapter);
        actionAdapter.itemClickListener = new ActionItemClickListener(this);

        View view = parent.findViewById(R.id.btn_cancel);
        view.setOnClickListener(new DismissDialogClickListener(this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass is still called, but its returned view is ignored in favour of
        // share_action_layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.share_action_layout, container, false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The minimum width equals the display's pixel width, so the sheet spans the screen even
        // with narrow content.
        view.setMinimumWidth(dm.widthPixels);

        return view;
    }

    /**
     * Immutable description of one grid entry.
     */
    public static class Action {
        public final int actionId;
        public final int iconRes;
        public final int titleRes;

        public Action(@DrawableRes int iconRes, @StringRes int titleRes, int actionId) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.actionId = actionId;
        }
    }

    public static final class ShareActionAdapter extends BaseRecyclerAdapter {
        public ShareActionAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public final void bindItem(Holder holder, Object item, int position, int viewType) {
            Action action = (Action) item;
            // The title is the text and the icon is drawn above it as the top compound drawable.
            TextView btn = (TextView) holder.findView(R.id.textView);
            btn.setText(action.titleRes);
            btn.setCompoundDrawablesWithIntrinsicBounds(0, action.iconRes, 0, 0);
        }

        @Override
        public final int getLayoutRes(int viewType) {
            return R.layout.item_web_action;
        }
    }
}
