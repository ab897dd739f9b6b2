/*
 * Fragment whose whole view is a plain View filled with the color from the "colors" argument.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public class ColorFragment extends BaseFragment {

    public int color;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Falls back to 0xffffffff when the key is absent. With no arguments at all the
            // exception is caught and color stays at the int default 0.
            color = getArguments().getInt("colors", 0xffffffff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View textView = new View(getActivity());
        textView.setBackgroundColor(color);
        return textView;
    }
}
