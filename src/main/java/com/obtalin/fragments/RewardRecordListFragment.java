/*
 * Shows reward records fetched by a server command, filtered to one of the last seven days. A
 * spinner offers today and the six days before. Picking a new day sets filterTimestamp and
 * reloads, and appendParams sends that time in seconds as "timestamp". parseResponse turns the
 * "data" array into AdmobRecord objects, and bindItem shows each record's creation time, reward
 * text and state text. The two date formats are built in onCreate; initLazyView and bindItem rely
 * on them being set.
 */
package com.obtalin.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.alravex.admob.beans.AdmobRecord;

import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.url.URLParam;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardRecordListFragment extends SimpleCmdListFragment {
    /**
     * Its pattern holds a newline, so the date and the HH:mm time show on two lines.
     */
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dayFormat;
    /**
     * The spinner position now applied, where 0 is today. It starts at 0, so the initial
     * setSelection(0) callback does not trigger a reload.
     */
    public int selectedFilterIndex = 0;
    /**
     * Filter time in milliseconds. It stays 0 until the user picks a day, and appendParams
     * replaces 0 or a negative value with the current time.
     */
    public long filterTimestamp;


    @Override
    public final ArrayList parseResponse(final JSONObject jsonObject) {
        // A response without a "data" array yields an empty list.
        final JSONArray arr = jsonObject.optJSONArray("data");
        final ArrayList list = new ArrayList();
        if (arr != null) {
            final int length = arr.length();
            for (int i = 0; i < length; i++) {
                // If an element is not an object, jso is null and the getLong below throws. The
                // catch then drops that element.
                final JSONObject jso = arr.optJSONObject(i);
                AdmobRecord record;
                try {
                    record = new AdmobRecord();
                    // a record without id or uid is skipped
                    jso.getLong("id");
                    jso.getInt("uid");
                    // createTime is required as well, because getLong throws when it is missing.
                    // The opt calls fall back to defaults instead.
                    record.createTime = jso.getLong("createTime");
                    jso.optLong("finishTime");
                    jso.optLong("updateTime");
                    record.state = jso.optInt("state");
                    jso.optInt("error");
                    jso.optInt("rewardType");
                    jso.optInt("rewardId");
                    jso.optInt("rewardAmount");
                    record.rewardText = jso.optString("rewardText");
                    record.stateText = jso.optString("stateText");
                } catch (Exception e) {
                    e.printStackTrace();
                    record = null;
                }
                if (record != null) {
                    list.add(record);
                }
            }
        }
        return list;
    }


    @Override
    public final int getLayoutRes() {
        return R.layout.fragment_simple_list_no_action_bar;
    }

    @Override
    public final void initLazyView(@NonNull View root, @Nullable Bundle state) {
        super.initLazyView(root, state);
        ViewStub viewStub = (ViewStub) findViewOrNull(R.id.top_view);
        viewStub.setLayoutResource(R.layout.layout_reward_record_selector);
        Spinner spinner = (Spinner) viewStub.inflate().findViewById(R.id.filter_spinner);
        final ArrayList list = new ArrayList();
        list.add(getString(R.string.today));
        final long currentTimeMillis = System.currentTimeMillis();
        for (int i = 1; i < 7; i++) {
            // Entry i is the date i days back. For example, i = 2 subtracts 172,800,000 ms. So the
            // spinner position equals the number of days back.
            list.add(dayFormat.format(new Date(currentTimeMillis - i * 86400000L)));
        }
        final ArrayAdapter arrayAdapter = new ArrayAdapter(spinner.getContext(), R.layout.item_single_choice_current, R.id.text, list);
        arrayAdapter.setDropDownViewResource(R.layout.item_single_choice_text);
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Choosing the position already applied does nothing, which avoids a second
                // reload.
                if (selectedFilterIndex != position) {
                    selectedFilterIndex = position;
                    if (position == 0) {
                        // Today uses the current moment, not the start of the day.
                        filterTimestamp = System.currentTimeMillis();
                    } else {
                        try {
                            // Parsing the yyyy-MM-dd label gives the start of that day in the
                            // default time zone.
                            final Date now = dayFormat.parse((String) list.get(position));
                            if (now != null) {
                                filterTimestamp = now.getTime();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Fallback when parsing fails: the current time minus the position in
                            // whole days, for example position 3 gives now minus 259,200,000 ms.
                            filterTimestamp = System.currentTimeMillis() - position * 86400000L;
                        }
                    }

                    reloadData();
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm", Locale.getDefault());
        dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    @Override
    public final void bindItem(final BaseRecyclerAdapter.Holder holder, final Object arg, final int pos, final int itemType) {
        AdmobRecord item = (AdmobRecord) arg;
        TextView tvTime = holder.findView(R.id.tv_time);
        TextView tvReward = holder.findView(R.id.tv_reward);
        TextView tvState = holder.findView(R.id.tv_state);
        // createTime is in seconds, hence the multiplication by 1000.
        tvTime.setText(timeFormat.format(new Date(item.createTime * 1000L)));
        tvReward.setText(item.rewardText);
        tvState.setText(item.stateText);
        // Only state 3 is shown in green; every other state uses the normal text colour.
        if (item.state == 3) {
            tvState.setTextColor(ResUtils.getColor(R.color.fontcolor_green));
        } else {
            tvState.setTextColor(ResUtils.getColor(R.color.dm_color_text_black));
        }
    }

    @Override
    public final void setupRecyclerView(final SimpleRecyclerViewController controller) {
        super.setupRecyclerView(controller);
        controller.addItemDecoration(new DividerItemDecoration(false,
                new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider)),
                    Util.dpToPxContext(getActivity(), 0.5f),
                true, true));
        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
    }


    @Override
    public final void appendParams(final String cmd, final URLParam params, final int what) {
        super.appendParams(cmd, params, what);
        // This covers the first request, which runs before any day is picked.
        if (filterTimestamp <= 0) {
            filterTimestamp = System.currentTimeMillis();
        }
        // Sent in whole seconds: for example, 12,345 ms becomes 12.
        params.putLong(filterTimestamp / 1000L, "timestamp");
    }

    @Override
    public final int getItemLayout(final int itemType) {
        return R.layout.item_reward_record;
    }
}
