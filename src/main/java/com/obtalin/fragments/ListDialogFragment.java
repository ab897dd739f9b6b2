/*
 * Dialog fragment that lists the given strings and, on a tap, reports to its listener and
 * dismisses itself. create stores the strings and a position in the arguments and sets the
 * listener. onCreateView builds the list from those arguments, so instances must come from create.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obtalin.R;

public class ListDialogFragment extends DialogFragment {
    public static ListDialogFragment create(String[] items, int position, OnListItemListener listener) {
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("array", items);
        args.putInt("position", position);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the no-title style with the app's DialogStyle theme; setStyle has to be called in
        // onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.simple_listview, container, false);
        final Bundle arguments = getArguments();
        String[] strings = arguments.getStringArray("array");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_textview, R.id.text, strings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Reports the position passed to create, not the tapped row's position, and
                    // then dismisses whether or not a listener is set.
                    listener.onItemSelected(arguments.getInt("position"));
                }
                dismiss();
            }
        });
        return listView;
    }

    public interface OnListItemListener {
        void onItemSelected(int position);
    }

    public OnListItemListener listener;
}
