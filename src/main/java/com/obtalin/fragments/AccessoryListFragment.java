/*
 * Lists the accessories of the type passed in the arguments, using SimpleCmdListFragment's paging
 * and adding the type to each request. Each row shows the picture, name and description, with a
 * switch that reflects whether the accessory is shown.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.listeners.AccessoryStatusClickListener;
import com.obtalin.model.Accessory;
import com.obtalin.url.URLParam;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's accessories of one type ("ACCESSORY_TYPE"); each row's switch shows or hides it.
 */
public class AccessoryListFragment extends SimpleCmdListFragment<Accessory> {
    public int accessoryType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments the type stays 0.
            accessoryType = args.getInt("ACCESSORY_TYPE");
        }
    }

    @Override
    public void appendParams(String cacheKey, URLParam param, int page) {
        super.appendParams(cacheKey, param, page);
        // Added after the superclass's parameters, for every page.
        param.putInt("accessoryType", accessoryType);
    }

    @Override
    public ArrayList<Accessory> parseResponse(JSONObject response) {
        // Rows come from the reply's "data" array.
        return Accessory.listFromJson(response.optJSONArray("data"));
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_accessory;
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, Accessory accessory, int pos, int spanCount) {
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(accessory.url).into((ImageView) holder.findView(R.id.image));
        ((TextView) holder.findView(R.id.title)).setText(accessory.name);
        ((TextView) holder.findView(R.id.subtitle)).setText(accessory.desc);
        CompoundButton status = holder.findView(R.id.btn_status);
        // The switch is wired with an OnClickListener, which fires only on user taps, so this
        // setChecked during binding does not trigger it.
        status.setChecked(accessory.show);
        status.setOnClickListener(new AccessoryStatusClickListener(this, accessory));
    }
}
