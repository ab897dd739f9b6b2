/*
 * On refresh, builds one fixed list of calling regions: region codes come from libphonenumber and
 * each is mapped through PhoneMisc. Load-more sends an empty page and hasMore is false, so the
 * list never pages. Each bound row compares itself with the region in the arguments to mark the
 * current choice. Taps are reported to the host activity when it implements the listener
 * interface.
 */
package com.obtalin.fragments;

import android.content.Context;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.ultraptr.mvc.IAsyncDataSource;
import com.obtalin.component.ultraptr.mvc.RequestHandle;
import com.obtalin.component.ultraptr.mvc.ResponseSender;
import com.obtalin.model.PhoneRegion;
import com.utils.PhoneMisc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the calling region for phone login: every region the phone number library knows, sorted by
 * name, the one in the "PhoneRegion" argument marked; a tap reports it to the host activity.
 */
public class PhoneRegionFragment extends SimpleListFragment<PhoneRegion> {

    public interface OnPhoneRegionChangeListener {
        void onRegionChanged(PhoneRegion region);
    }

    public OnPhoneRegionChangeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface gets no callbacks; rows still render, but
        // taps do nothing.
        if (context instanceof OnPhoneRegionChangeListener) {
            listener = (OnPhoneRegionChangeListener) context;
        }
    }

    @Override
    public IAsyncDataSource<List<PhoneRegion>> createDataSource() {
        return new IAsyncDataSource<List<PhoneRegion>>() {
            @Override
            public RequestHandle refresh(ResponseSender<List<PhoneRegion>> sender) {
                List<PhoneRegion> regions = new ArrayList<>();
                for (String code : PhoneNumberUtil.getInstance().getSupportedRegions()) {
                    // Codes with no matching PhoneRegion are skipped rather than shown empty.
                    PhoneRegion region = PhoneMisc.findRegionByShortcut(code);
                    if (region != null) {
                        regions.add(region);
                    }
                }
                // String.compareTo orders by character code, so the order is case-sensitive and
                // not locale-aware.
                Collections.sort(regions, (a, b) -> a.areaName.compareTo(b.areaName));
                // The list is built and sent synchronously inside refresh, and no request handle
                // is returned.
                sender.sendData(regions);
                return null;
            }

            @Override
            public RequestHandle loadMore(ResponseSender<List<PhoneRegion>> sender) {
                sender.sendData(new ArrayList<>());
                return null;
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        };
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_phone_region;
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.Holder holder, PhoneRegion region, int pos, int spanCount) {
        // The selected region is read from the arguments on every bind; without arguments, nothing
        // is marked.
        PhoneRegion selected = getArguments() == null ? null : getArguments().getParcelable("PhoneRegion");
        TextView name = holder.findView(R.id.region_name);
        name.setText(region.areaName);
        // Marking depends on PhoneRegion.equals matching the region taken from the arguments.
        name.setSelected(region.equals(selected));
        ((TextView) holder.findView(R.id.region_number)).setText(region.areaNumber);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one attached after binding is still called.
            if (listener != null) {
                listener.onRegionChanged(region);
            }
        });
    }
}
