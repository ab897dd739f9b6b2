/*
 * Shows a bottom list of options, given either as strings or as string resource ids, with an
 * optional cancel row. The factories put the options and a cancel flag in the arguments and keep
 * the listener on the instance. onCreate turns the options into display labels, and onCreateView
 * feeds the labels to a list adapter. A tapped row reports its position, its resource id (0 for
 * string options) and its label to the listener, then dismisses. Tapping main_content_view or the
 * cancel row only dismisses.
 */
package com.obtalin.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.component.FullFillListView;
import com.obtalin.fragments.NormalDialogFragment;

import java.util.ArrayList;

public class BottomOptionsDialog extends NormalDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public View contentContainer;
    public FullFillListView optionsList;
    /**
     * Display labels, one per row; the adapter reads them, so they must be set before the list is
     * shown.
     */
    public String[] options;
    public TextView cancelView;
    /**
     * Held only on this instance, not in the arguments; onItemClick skips the callback when it is
     * null.
     */
    public OnOptionsClickListener listener;
    /**
     * Both factories set it to true.
     */
    public boolean showCancel;
    /**
     * String resource ids for the int form; null for string options, which makes onItemClick
     * report 0 as the value.
     */
    public int[] optionValues;

    /**
     * Picks the form from the first element only: a String list goes through newStringInstance, an
     * Integer list is stored as resource ids, and any other type or a null first element throws.
     * Each later element is cast to the first one's type, so a mixed list throws
     * ClassCastException, and an empty list throws from get(0).
     */
    public static BottomOptionsDialog newIntInstance(ArrayList options, OnOptionsClickListener listener) {
        Object obj = options.get(0);
        if (obj instanceof String) {
            String[] stringOptions = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                stringOptions[i] = (String) options.get(i);
            }
            return newStringInstance(stringOptions, listener);
        } else if (obj instanceof Integer) {
            int[] intOptions = new int[options.size()];
            for (int i = 0; i < options.size(); i++) {
                intOptions[i] = (Integer) options.get(i);
            }
            BottomOptionsDialog fragment = new BottomOptionsDialog();
            Bundle args = new Bundle();
            args.putIntArray("OPTIONS_INT", intOptions);
            args.putBoolean("has_cancel_btn", true);
            fragment.setArguments(args);
            fragment.listener = listener;
            return fragment;
        } else {
            throw new RuntimeException("only support for ArrayList type of String or Integer ");
        }
    }

    public static BottomOptionsDialog newStringInstance(String[] options, OnOptionsClickListener listener) {
        BottomOptionsDialog fragment = new BottomOptionsDialog();
        Bundle args = new Bundle();
        args.putStringArray("OPTIONS_STRING", options);
        args.putBoolean("has_cancel_btn", true);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Taps on main_content_view and on the cancel row both dismiss; other ids are ignored.
        if (id == R.id.main_content_view || id == R.id.tv_cancel) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Each int is treated as a string resource id, so ids {id1, id2} become getString(id1)
            // and getString(id2), in order.
            if (args.containsKey("OPTIONS_INT")) {
                optionValues = args.getIntArray("OPTIONS_INT");
                if (optionValues != null) {
                    options = new String[optionValues.length];
                    for (int i = 0; i < optionValues.length; i++) {
                        options[i] = getString(optionValues[i]);
                    }
                }
            } else {
                options = args.getStringArray("OPTIONS_STRING");
            }
            showCancel = args.getBoolean("has_cancel_btn");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is not used; this inflated layout is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frag_bottom_options, container, false);
        contentContainer = view.findViewById(R.id.view_container);
        View.OnClickListener onClickListener = this;
        view.findViewById(R.id.main_content_view).setOnClickListener(onClickListener);
        optionsList = (FullFillListView) view.findViewById(R.id.fflv_options);
        optionsList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Relies on options having been filled in onCreate from the arguments.
                return options.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, and the root of item_bottom_option is cast to TextView, so it
                // must be one.
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.item_bottom_option, null);
                }
                TextView textView = (TextView) convertView;
                textView.setText(options[position]);
                return convertView;
            }
        });
        optionsList.setOnItemClickListener(this);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        if (showCancel) {
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(onClickListener);
        } else {
            cancelView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Example: with ids stored, tapping row 1 sends (1, optionValues[1], options[1]); with
            // strings it sends (1, 0, options[1]).
            if (optionValues == null) {
                listener.onOptionClick(position, 0, options[position]);
            } else {
                listener.onOptionClick(position, optionValues[position], options[position]);
            }
        }
        // Dismisses after the callback, whether or not a listener is set.
        dismissAllowingStateLoss();
    }

    public interface OnOptionsClickListener {
        /**
         * Receives the row position, the resource id or 0, and the shown label as value2.
         */
        void onOptionClick(int position, int value, String value2);

    }


}
