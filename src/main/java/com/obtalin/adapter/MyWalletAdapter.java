/*
 * Lists wallet entries (ExpendInfo) through the EasyBothAdapter hooks that count, create and bind
 * item rows. setDataInfo replaces the list and appendDataInfo extends it, both redrawing
 * afterwards. Each ItemHolder.bind maps the entry's type, and the adapter's mode, to a label, an
 * icon and a plus or minus amount, then shows how long ago the entry happened. Tapping a row that
 * links to a song starts that song in DPlayer if it is not already current and opens WorkActivity.
 */
package com.obtalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.alravex.dplayer.DPlayer;

import com.obtalin.AppApplication;
import com.obtalin.R;
import com.obtalin.activity.WorkActivity;
import com.obtalin.model.SongSummary;
import com.obtalin.model.gson.ExpendInfo;
import com.obtalin.util.BaseHolder;
import com.obtalin.util.TimeFormatHelper;

import java.util.ArrayList;
import java.util.Date;

public class MyWalletAdapter extends EasyBothAdapter {
    public int mode;
    public ArrayList<ExpendInfo> expends;

    public MyWalletAdapter(FragmentActivity ctx) {
        super(ctx);
    }

    public void setDataInfo(ArrayList<ExpendInfo> items) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // here; null gives a count of zero.
        expends = items;
        notifyDataSetChanged();
    }

    public void appendDataInfo(ArrayList<ExpendInfo> items) {
        // Creates the list on first append so paging can start without a prior setDataInfo call.
        if (expends == null) {
            expends = new ArrayList<>();
        }
        expends.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        return new ItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_wallet, null));
    }

    @Override
    public int getDataCount() {
        return expends == null ? 0 : expends.size();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder) holder).bind(position);
    }

    public class ItemHolder extends BaseHolder {
        public final TextView time;
        public final TextView item;
        public final TextView name;
        public final TextView content;

        public ItemHolder(View itemView) {
            super(itemView);
            item = (TextView) itemView.findViewById(R.id.tv_flag);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }

        @Override
        public void bind(int position) {
            // A missing list or a null entry leaves the row unbound.
            ExpendInfo info = expends == null ? null : expends.get(position);
            if (info == null) {
                return;
            }

            String action = null;
            String reward;
            int drawable;
            // Type 1 rows get the green badge and highlight text color; every other type gets the
            // orange badge and black text.
            if (info.type == 1) {
                item.setBackgroundResource(R.drawable.btn_round_green_drawable);
                content.setTextColor(getColor(R.color.defined_24c594));
            } else {
                item.setBackgroundResource(R.drawable.btn_round_orange_drawable);
                content.setTextColor(getColor(R.color.dm_color_text_black));
            }
            // In mode 3 there is no branch for type 3, so types 3 and 5 upward fall to the "other"
            // label; type 4 here is the box exchange.
            if (MyWalletAdapter.this.mode == 3) {
                if (info.type == 1) {
                    action = getString(R.string.wallet_type_give);
                    // Only type 1 uses the add format; every other type formats its value and unit
                    // as a deduction.
                    reward = formatString(R.string.wallet_item_add, info.item.value, info.item.unit);
                    drawable = R.drawable.give_coin;
                } else if (info.type == 2) {
                    //打赏
                    action = getString(R.string.gift_giving);
                    reward = formatString(R.string.wallet_item_minus, info.item.value, info.item.unit);
                    drawable = R.drawable.icon_item_my_wallet;
                } else if (info.type != 4) {
                    action = getString(R.string.other_);
                    reward = formatString(R.string.wallet_item_minus, info.item.value, info.item.unit);
                    drawable = R.drawable.give_coin;
                } else {
                    //乐豆兑换宝箱
                    action = getString(R.string.wallet_type_box);
                    reward = formatString(R.string.wallet_item_minus, info.item.value, info.item.unit);
                    drawable = R.drawable.icon_wallet_box;

                }
            } else {
                // Outside mode 3, type 3 is the red-packet exchange and type 4 the bean exchange;
                // types 5 upward and types below 1 use "other".
                if (info.type == 1) {
                    action = getString(R.string.wallet_type_give);
                    reward = formatString(R.string.wallet_item_add, info.item.value, info.item.unit);
                    drawable = R.drawable.give_coin;
                } else if (info.type == 2) {
                    //打赏
                    action = getString(R.string.gift_giving);
                    reward = formatString(R.string.wallet_item_minus, info.item.value, info.item.unit);
                    drawable = R.drawable.icon_item_my_wallet;
                } else if (info.type == 3) {
                    //红包兑换
                    action = getString(R.string.red_wallet);
                    reward = formatString(R.string.wallet_item_minus, info.item.value, info.item.unit);
                    drawable = R.drawable.icon_wallet_exchange;
                } else if (info.type != 4) {
                    action = getString(R.string.other_);
                    reward = formatString(R.string.wallet_item_minus, info.item.value, info.item.unit);
                    drawable = R.drawable.give_coin;
                } else {
                    action = getString(R.string.wallet_type_bean_exchange);
                    reward = formatString(R.string.wallet_item_minus, info.item.value, info.item.unit);
                    drawable = R.drawable.icon_item_my_wallet;

                }
            }

            // relative time since the entry, or the full date after a week
            TimeFormatHelper helper = TimeFormatHelper.instance;
            // The entry time is in seconds, so it is scaled to milliseconds; 1000L keeps the
            // product in long range.
            Date date = new Date(info.time * 1000L);
            Date now = helper.currentDate;
            // Reuses the Date held by TimeFormatHelper, overwriting its time with the current
            // clock each time a row is bound.
            now.setTime(System.currentTimeMillis());
            // Entries stamped in the future are clamped to zero elapsed time and so read as just
            // now.
            long elapsed = Math.max(0L, now.getTime() - date.getTime());
            // Splits elapsed time into whole days, hours and minutes: 90,060,000 ms gives 1 day, a
            // rest of 3,660,000 ms, then 1 hour and 1 minute.
            long days = elapsed / 86400000L;
            long rest = elapsed - 86400000L * days;
            long hours = rest / 3600000L;
            long minutes = (rest - 3600000L * hours) / 60000L;
            String state;
            if (days == 0L) {
                // Under an hour, fewer than 10 minutes shows the just-now text; 25 minutes shows
                // "25" followed by the minutes-ago suffix.
                if (hours < 1L) {
                    state = minutes < 10L
                            ? AppApplication.getAvalibleContext().getString(R.string.just_now)
                            : minutes + AppApplication.getAvalibleContext().getString(R.string.before_minute);
                } else {
                    state = hours + AppApplication.getAvalibleContext().getString(R.string.before_hour);
                }
            } else if (days > 0L && days < 7L) {
                state = days + AppApplication.getAvalibleContext().getString(R.string.before_day);
            } else {
                state = TimeFormatHelper.dateFormat.format(date);
            }
            time.setText(state);
            item.setText(action);
            content.setText(reward);
            name.setText(info.text);
            Drawable icon = getContext().getResources().getDrawable(drawable);
            // setCompoundDrawables draws nothing sensible without bounds, so the icon is sized to
            // its intrinsic width and height first.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            item.setCompoundDrawables(icon, null, null, null);

            // The position is stored in the tag so the click handler reads the row index at click
            // time instead of relying on a captured value.
            itemView.setTag(position);
            itemView.setOnClickListener((v) -> {
                Context context = v.getContext();
                int position1 = (Integer) v.getTag();
                if (position1 >= 0) {
                    ExpendInfo info1 = expends == null ? null : expends.get(position1);
                    if (info1 != null && info1.extend != null && info1.extend.songSummary != null) {
                        SongSummary summary = info1.extend.songSummary;
                        Intent intent = new Intent(context, WorkActivity.class);
                        // If the linked song is already playing, WorkActivity opens without
                        // extras; otherwise playback starts and the summary is passed as "info".
                        if (DPlayer.getInstance().isCurrentSong(summary.songId)) {
                            context.startActivity(intent);
                        } else {
                            DPlayer.getInstance().playSong(summary);
                            intent.putExtra("info", summary);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
