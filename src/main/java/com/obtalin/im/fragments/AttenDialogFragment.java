/*
 * Shows the strings from the arguments as a bottom menu. A tap passes the position and the
 * Parcelable stored by newInstance to itemClickListener, then closes the menu. The listener is a
 * plain field, so it must be set on the instance; both cancel and item taps close the dialog.
 */
package com.obtalin.im.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.obtalin.R;
import com.obtalin.fragments.NormalDialogFragment;

/**
 * Bottom menu of text items; a tap hands the position and the item data (the user, song, ...
 * the menu is about) to the listener and closes the menu.
 */
public class AttenDialogFragment extends NormalDialogFragment {
    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, Parcelable data);
    }

    public static AttenDialogFragment newInstance(String[] items, Parcelable data) {
        AttenDialogFragment fragment = new AttenDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        // The data is read back from the arguments at tap time rather than kept in a field.
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attention, container, false);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.item_single_choice_text, R.id.text,
                getArguments().getStringArray("items")));
        list.setOnItemClickListener((parent, item, position, id) -> {
            if (itemClickListener != null) {
                // position indexes the items array; for example, 0 is the first string.
                itemClickListener.onItemClick(parent, item, position, getArguments().getParcelable("data"));
            }
            // The menu closes even when no listener is set.
            dismissAllowingStateLoss();
        });
        // Cancel closes the menu without calling the listener.
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
