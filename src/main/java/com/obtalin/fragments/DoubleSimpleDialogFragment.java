/*
 * Shows a dialog list of paired strings, a title and a description per row, with an indicator on
 * the row given by the "pos" argument. A tap on a row moves the indicator to that row, reports its
 * index to itemClickListener and dismisses the dialog. The cancel button dismisses without
 * reporting anything. The "args" and "desc" arrays are parallel.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.Nullable;

import com.obtalin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubleSimpleDialogFragment extends NormalDialogFragment {
    /**
     * Indicator view of the row matching "pos", captured when that row is bound; it is hidden when
     * another row is tapped.
     */
    public View selectedIndicator;
    /**
     * Set by the caller; when it is null, a tap only dismisses.
     */
    public OnItemClickListener itemClickListener;

    public static DoubleSimpleDialogFragment newInstance(String[] args, String[] desc, int pos) {
        DoubleSimpleDialogFragment dialogFragment = new DoubleSimpleDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArray("args", args);
        arguments.putStringArray("desc", desc);
        arguments.putInt("pos", pos);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_attention, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The minimum width equals the screen width, so the dialog spans the display.
        view.setMinimumWidth(metrics.widthPixels);

        Bundle arguments = getArguments();
        ListView list = (ListView) view.findViewById(R.id.list);
        if (arguments != null) {
            final String[] args = arguments.getStringArray("args");
            final String[] desc = arguments.getStringArray("desc");
            final List<Map<String, String>> data = new ArrayList<>();
            // The loop runs over args, so desc must have at least as many entries as args.
            for (int i = 0, n = args.length; i < n; i++) {
                final Map<String, String> e = new HashMap<>();
                e.put("args", args[i]);
                e.put("desc", desc[i]);
                data.add(e);
            }
            SimpleAdapter adapter = new SimpleAdapter(getContext(), data, R.layout.simple_list_item_2, new String[]
                    {"args", "desc"}, new int[]{R.id.text1, R.id.text2}) {
                @Override
                public View getView(int pos, View convertView, ViewGroup parent) {
                    final View result = super.getView(pos, convertView, parent);
                    if (pos == getArguments().getInt("pos")) {
                        selectedIndicator = result.findViewById(R.id.image);
                        selectedIndicator.setVisibility(View.VISIBLE);
                    } else {
                        result.findViewById(R.id.image).setVisibility(View.GONE);
                    }
                    return result;
                }
            };

            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle arguments = getArguments();
                    if (arguments != null) {
                        arguments.getParcelable("info");
                    }
                    // Hides the indicator of the initially chosen row before showing the tapped
                    // one.
                    if (selectedIndicator != null) {
                        selectedIndicator.setVisibility(View.GONE);
                    }
                    view.findViewById(R.id.image).setVisibility(View.VISIBLE);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }

                    // Allows state loss so dismissal still goes through after the host has saved
                    // its state.
                    dismissAllowingStateLoss();
                }
            });
        }

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Receives the zero-based row index that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
