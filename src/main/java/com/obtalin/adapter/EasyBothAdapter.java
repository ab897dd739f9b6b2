/*
 * Base adapter that adds an optional header view and an optional footer view around the
 * getDataCount items supplied by a subclass. The header takes position 0 and shifts items by one,
 * and the footer takes the last position. Two reserved view types route to DefaultHolder wrappers
 * of those views, and all other types go to createItemViewHolder and bindItemViewHolder with a
 * header-corrected index. Binding also attaches a click that forwards to itemClickListener. When
 * roomFragment is set, binding also attaches a long press that may offer a single delete option
 * for the room in that fragment's list.
 */
package com.obtalin.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.R;
import com.obtalin.controller.KtvRoomListPresenter;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.fragments.KRoomFragment;
import com.obtalin.fragments.NormalDialogFragment;
import com.obtalin.ktv.beans.KtvRoomInfo;
import com.obtalin.manager.ActivityManager;
import com.obtalin.util.DefaultHolder;

import java.util.ArrayList;

import com.obtalin.listeners.RoomFocusDeleteListener;

//带有头部和脚部的Adapter
public abstract class EasyBothAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder> {
    /**
     * A null view means that slot is absent; each present view is wrapped in one DefaultHolder.
     */
    public View headerView;
    public View footerView;


    public KRoomFragment roomFragment;

    public OnItemClickListener itemClickListener;

    public abstract int getDataCount();

    public EasyBothAdapter(FragmentActivity context) {
        super(context);
    }

    public EasyBothAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public final int getItemViewType(int position) {
        if(headerView != null && position == 0) {
            // The two reserved values must not equal any value getLogicalType returns, or that
            // item would be treated as a header or footer.
            return Integer.MIN_VALUE + 1;
        }
        if(footerView != null && position == getItemCount() - 1) {
            return Integer.MIN_VALUE + 2;
        }

        // Example: with a header, position 3 asks for logical position 2.
        return getLogicalType(hasHeader() ? position-1 : position);
    }

    //return real logical type of item
    public int getLogicalType(int position) {
        // By default each data index is its own view type unless a subclass overrides this.
        return position;
    }

    @Override
    public final int getItemCount() {
        // Example: 5 items plus header and footer gives 7, with the footer at position 6.
        int ret = getDataCount();
        if(headerView != null) {
            ++ret;
        }
        if(footerView != null) {
            ++ret;
        }

        return ret;
    }

    public final boolean hasHeader() {
        return headerView != null;
    }


    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int itemPos);

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case Integer.MIN_VALUE + 1: {
                return new DefaultHolder(headerView);
            }
            case Integer.MIN_VALUE + 2: {
                return new DefaultHolder(footerView);
            }
            default: {
                return createItemViewHolder(parent, viewType);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows need no binding because their views are supplied as they are.
        switch(getItemViewType(position)) {
            case Integer.MIN_VALUE + 1:  //headerView
            case Integer.MIN_VALUE + 2: {//footerView
                break;
            }
            default: {
                //普通项, 根据头部进行Index修正
                int iPos = position;
                if(headerView != null) {
                    --iPos;
                }
                bindItemViewHolder(holder, iPos);
                if(this.itemClickListener != null) {
                    RecyclerView.ViewHolder finalHolder = holder;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The position is read at click time and adjusted for the header; it
                            // can be negative when the holder has no position.
                            int pos = headerView == null ? finalHolder.getAdapterPosition() : finalHolder.getAdapterPosition() - 1;
                            itemClickListener.onItemClick(v, pos);
                        }
                    });
                }

                if(roomFragment != null) {
                    RecyclerView.ViewHolder finalHolder = holder;
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public final boolean onLongClick(View v) {
                            int pos = headerView == null ? finalHolder.getAdapterPosition() : finalHolder.getAdapterPosition() - 1;
                            final KRoomFragment roomFragment = EasyBothAdapter.this.roomFragment;
                            // The adapter is taken from the fragment's RecyclerView and cast, so
                            // that list must use a KtvRoomListAdapter.
                            final KtvRoomListAdapter adapter = (KtvRoomListAdapter) roomFragment.recyclerView.getAdapter();
                            KtvRoomListPresenter presenter = roomFragment.presenter;
                            // Only presenter listType 3 offers the option; otherwise false is
                            // returned and the press is not consumed.
                            if(presenter == null || presenter.listType != 3) return false;
                            if(adapter==null || pos<0 || pos>=adapter.getDataCount())  return false;

                            KtvRoomInfo room = adapter.rooms==null?null:adapter.rooms.get(pos);
                            if (room == null) return false;

                            ArrayList list = new ArrayList<>();
                            list.add(R.string.room_focus_delete);
                            // The dialog offers one option, and the listener receives the room
                            // chosen by the pressed position.
                            NormalDialogFragment dialogFragment = BottomOptionsDialog.newIntInstance(list, new RoomFocusDeleteListener(room));

                            FragmentActivity activity = ActivityManager.getInstance().getTopActivity();
                            // With no top activity no dialog is shown, yet the press is still
                            // reported as handled.
                            if(activity != null) {
                                dialogFragment.show(activity.getSupportFragmentManager(), "room_func_dialog");
                            }
                            return true;
                        }
                    });

                }

                break;
            }
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public interface OnItemLongClickListener {

    }
}
