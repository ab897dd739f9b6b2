/*
 * A dialog fragment with one tab per face_properties string and three grid lists of levels
 * labelled 0 to 5, one list per face type. Type 0 reads beauty_level, type 1 reads eye_level and
 * type 2 reads face_lift_level from the preferences in Configure. Selecting a tab shows the list
 * at that position, and unselecting it hides that list. Each list's adapter highlights the stored
 * level and attaches a FaceLevelClickListener to every label.
 */
package com.obtalin.component;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obtalin.Configure;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerViewAdapter;
import com.obtalin.fragments.NormalDialogFragment;
import com.utils.LogUtils;
import com.utils.RecyclerViewHelper;

/**
 * 美颜对话框
 */
public class FacePropertyDialog  extends NormalDialogFragment implements
        TabLayout.OnTabSelectedListener {

    public TabLayout mTabLayout;
    /**
     * Indexed by tab position, so face_properties must hold at most three entries or the tab
     * callbacks index past the array.
     */
    public final RecyclerView[] listViews = new RecyclerView[3];

    @Override
    public final int getThemeStyle() {
        return R.style.DialogStyle_Transparent;
    }

    public final RecyclerView initRecyclerView(View view, @IdRes int listId, int faceType) {
        RecyclerView recyclerView = view.findViewById(listId);
        FaceItemAdapter adapter = new FaceItemAdapter(this);
        adapter.faceType = faceType;
        Configure configure = Configure.getInstance();
        adapter.configure = configure;
        switch (faceType) {
            case 0:
                // Defaults when nothing is stored are 2 here and 1 for the other two types; an
                // unknown faceType leaves checkedNum at 0.
                adapter.checkedNum = configure.preferences.getInt("beauty_level", 2);
                break;
            case 1:
                adapter.checkedNum = configure.preferences.getInt("eye_level", 1);
                break;
            case 2:
                adapter.checkedNum = configure.preferences.getInt("face_lift_level", 1);
                break;
            default:
                break;
        }
        LogUtils.logPrint("FacePropertyDialog", "mCheckedNum:" + adapter.checkedNum);
        recyclerView.setAdapter(adapter);
        // 6 matches the six entries of FACE_LABELS.
        RecyclerViewHelper.setupGridList(recyclerView, 6);
        return recyclerView;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view returned here is discarded; this method builds its own.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_face_propties_layout, container, false);

        //初始化tab
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        String[] faceProperties = getResources().getStringArray(R.array.face_properties);
        for (String property : faceProperties) {
            mTabLayout.addTab(mTabLayout.newTab().setText(property));
        }
        // Added after the tabs: TabLayout selects the first tab as it is added, so that initial
        // selection reaches no callback and does not touch listViews, which are still empty at
        // this point.
        mTabLayout.addOnTabSelectedListener(this);

        //设置页面显示宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stretches the dialog content to at least the full screen width.
        view.setMinimumWidth(metrics.widthPixels);

        listViews[0] = initRecyclerView(view, R.id.list1, 0);
        listViews[1] = initRecyclerView(view, R.id.list2, 1);
        listViews[2] = initRecyclerView(view, R.id.list3, 2);

        return view;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        LogUtils.logPrint("FacePropertyDialog", "onTabReselected position:" + tab.getPosition());
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        LogUtils.logPrint("FacePropertyDialog", "onTabSelected position:" + tab.getPosition());
        // Only shows the list; hiding is left to onTabUnselected for the previous tab.
        listViews[tab.getPosition()].setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        LogUtils.logPrint("FacePropertyDialog", "onTabUnselected position:" + tab.getPosition());
        // TabLayout sends unselect for the old tab before select for the new one, so the outgoing
        // list is gone first.
        listViews[tab.getPosition()].setVisibility(View.GONE);
    }

    public static final class FaceItemAdapter extends BaseRecyclerViewAdapter {
        /**
         * The labels double as level numbers: position p shows the string of p, and getItemCount
         * is their count.
         */
        public static final String[] FACE_LABELS = new String[] {
                "0", "1", "2", "3", "4", "5"
        };

        /**
         * Not read by this adapter's methods.
         */
        public int faceType;
        public Configure configure;
        /**
         * The position drawn with the red background; only one at a time, since it is a single
         * int.
         */
        public int checkedNum;

        public FaceItemAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_video_item, null);
            Holder holder = new Holder(view);
            holder.numberView = view.findViewById(R.id.num_tv);

            return holder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Holder viewHolder = (Holder) holder;
            TextView numberView = viewHolder.numberView;
            numberView.setText(FACE_LABELS[position]);

            if (position == checkedNum) {
                numberView.setBackgroundResource(R.drawable.red_round_bg);
            } else {
                numberView.setBackgroundResource(R.drawable.gray_round_bg);
            }

            // Each bind creates a new listener that carries this adapter and the bound position.
            numberView.setOnClickListener(new FaceLevelClickListener(this, position));
        }

        @Override
        public final int getItemCount() {
            return FACE_LABELS.length;
        }

        public class Holder extends RecyclerView.ViewHolder {
            public TextView numberView;

            public Holder(View itemView) {
                super(itemView);
            }
        }
    }
}
