/*
 * Lists purchasable products and hands the tapped product to rechargeCallback. Products can arrive
 * before the view exists, so updateProducts caches them and onViewCreated replays a non-empty
 * cached list. A null list shows the failure view, an empty list shows the empty view, and
 * otherwise the adapter is created once with a footer for payment questions or refreshed in place.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.adapter.RechargeAdapter;
import com.obtalin.component.LoadingLayout;
import com.obtalin.googlepay.IRecharge;
import com.obtalin.model.RechargeInfo;
import com.obtalin.util.IntentHelper;
import com.utils.LogUtils;
import com.utils.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeFragment extends BaseFragment implements EasyBothAdapter.OnItemClickListener, LoadingLayout.OnReLoadCallBack, View.OnClickListener {

	public RecyclerView recyclerView;
	public LoadingLayout loadingLayout;
	public RechargeAdapter rechargeAdapter;
	public List<ProductDetails> productDetails;
	public List<RechargeInfo> rechargeInfos;
	/**
	 * Set from outside this class; while it is null, taps on products do nothing.
	 */
	public IRecharge rechargeCallback;

    @Override
    public final void onReLoad() {
    }

	@Override
	public final void onItemClick(View view, int position) {
		final ProductDetails productDetail2;
		// With no product list on the adapter, the callback receives null.
		if (rechargeAdapter.productDetails == null) {
			productDetail2 = null;
		} else {
			productDetail2 = rechargeAdapter.productDetails.get(position);
		}
		if(rechargeCallback != null) {
			rechargeCallback.recharge(productDetail2);
		}
	}

	@Nullable
	@Override
	public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_recharge, container, false);
	}

	public final void updateProducts(final List<ProductDetails> products, final List<RechargeInfo> rechargeInfos) {
		// Covers calls made before the view exists or after the fragment is detached.
		if (getActivity() == null || recyclerView == null) {
			this.productDetails = products;
			this.rechargeInfos = rechargeInfos;
			return;
		}
		if (products == null) {
			loadingLayout.showFailureView();
			return;
		}else if (products.isEmpty()) {
			loadingLayout.showEmptyView();
			return;
		}
		LogUtils.logPrint("RechargeFragment", "notifyDataSetChanged 3");
		if (rechargeAdapter == null) {
			rechargeAdapter = new RechargeAdapter(this);
			// The adapter is given an empty list and map before setData receives the products and
			// infos.
			rechargeAdapter.productDetails = new ArrayList<>();
			rechargeAdapter.rechargeInfoMap = new HashMap<>();
			rechargeAdapter.setData(products, rechargeInfos);
			rechargeAdapter.itemClickListener = this;
			// The footer is inflated with no parent, so explicit layout params give it full width
			// and wrapped height.
			final View footerView = View.inflate(getActivity(), R.layout.item_recharge_footer, null);
			final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			footerView.setLayoutParams(layoutParams);
			footerView.findViewById(R.id.btn_pay_questions).setOnClickListener(this);
			rechargeAdapter.footerView = footerView;
			LogUtils.logPrint("RechargeFragment", "notifyDataSetChanged 0");
			recyclerView.setAdapter(rechargeAdapter);
			LogUtils.logPrint("RechargeFragment", "notifyDataSetChanged 1");
		} else {
			rechargeAdapter.setData(products, rechargeInfos);
			// Later updates reuse the existing adapter, so the footer and click listener are set
			// only once.
			rechargeAdapter.notifyDataSetChanged();
			LogUtils.logPrint("RechargeFragment", "notifyDataSetChanged 2");
		}
		LogUtils.logPrint("RechargeFragment", "notifyDataSetChanged 3");
		loadingLayout.showTargetView();
		// Only the product cache is cleared; rechargeInfos keeps its last value.
		this.productDetails = null;
	}

	@Override
	public final void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = view.findViewById(R.id.list);
		RecyclerViewHelper.setupVerticalListWithDivider(recyclerView);
		this.loadingLayout = view.findViewById(R.id.loading_layout);
		loadingLayout.setOnReloadCallBack(this);
		// The loading view stays until updateProducts shows the list, empty or failure view.
		loadingLayout.showLoadingView();
		if(productDetails != null && !productDetails.isEmpty()) {
			updateProducts(productDetails, rechargeInfos);
		}
	}

	@Override
	public final void onClick(View view) {
		if(view.getId() == R.id.btn_pay_questions) {
			// Opens a chat with id -4, titled with the secretary string.
			IntentHelper.startChatActivity(-4, getString(R.string.secretary));
		}
	}
}
