/*
 * The constructor sets the adapter and the click listener before creating the pager with the
 * banners, so both are in place before any page exists. Each page inflates the banner layout and
 * loads the banner's image with the given Glide RequestManager. A tap looks the banner up by
 * position in the pager's data and opens its url under its title; banners without a url do
 * nothing.
 */
package com.obtalin.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.model.BannerInfo;
import com.obtalin.util.IntentHelper;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.List;

/**
 * Home banners: one image page per banner; a tap opens the banner's url in the web view.
 */
public class BannerController implements BannerViewPager.OnPageClickListener {
    public final BannerViewPager<BannerInfo> bannerViewPager;
    public final RequestManager requestManager;

    public BannerController(BannerViewPager<BannerInfo> bannerViewPager, RequestManager requestManager, List<BannerInfo> banners) {
        this.bannerViewPager = bannerViewPager;
        this.requestManager = requestManager;
        bannerViewPager.setAdapter(new BannerAdapter()).setOnPageClickListener(this).create(banners);
    }

    @Override
    public void onPageClick(View clickedView, int position) {
        List<BannerInfo> data = bannerViewPager.getData();
        // Positions outside the pager's current data are ignored.
        if (position < 0 || position >= data.size()) {
            return;
        }
        BannerInfo info = data.get(position);
        if (!TextUtils.isEmpty(info.url)) {
            IntentHelper.openWebView(info.title, info.url);
        }
    }

    public class BannerAdapter extends BaseBannerAdapter<BannerInfo> {

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_home_banner;
        }

        @Override
        protected void bindData(BaseViewHolder<BannerInfo> holder, BannerInfo data, int position, int pageSize) {
            ImageView imageView = holder.findViewById(R.id.banner_image);
            // The image is loaded from the banner's img value into the page's ImageView.
            requestManager.load(data.img).into(imageView);
        }
    }
}
