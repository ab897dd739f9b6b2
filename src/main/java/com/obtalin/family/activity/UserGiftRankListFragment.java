/*
 * Shows a ranked list of users for one of two rank types, wealth (type 0) or popularity, below a
 * header describing one user. onCreate reads the type and the header's starting data from the
 * arguments, and appendParams sends that user's uid with each page request. parseResponse
 * refreshes the header fields from each successful response, binds the header once, and turns the
 * returned list into rank items. With more than three items, getItemSpanCount, getItemLayout, the
 * span lookup set in initLazyView and bindItem together lay out the first three entries as a
 * single podium row and the rest as full-width numbered rows.
 */
package com.obtalin.family.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.http.Response;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.family.model.IRankInfo;
import com.obtalin.family.model.NextLevelInfo;
import com.obtalin.family.model.PopularityRankInfo;
import com.obtalin.family.model.UserRankTitleInfo;
import com.obtalin.family.model.WealthRankInfo;
import com.obtalin.family.utils.LevelHelper;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.url.URLParam;
import com.obtalin.util.ImageUtil;
import com.obtalin.util.ResUtils;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGiftRankListFragment extends SimpleCmdListFragment {

    /**
     * 0 selects wealth data and gold icons. parseResponse treats every other value as popularity,
     * while bindHeader and bindItem style only 1 as popularity. It stays 0 when the argument is
     * missing.
     */
    public int rankType;

    /**
     * Filled from the arguments in onCreate and then overwritten field by field by each successful
     * parseResponse. bindHeader reads only this object, so it must be non-null before the first
     * response arrives.
     */
    public UserRankTitleInfo headInfo;

    /**
     * Inflated in initLazyView and hidden until the first successful response binds it.
     * headerShown makes that binding happen once, so later pages update headInfo without rebinding
     * the header views.
     */
    public View headerView;
    public boolean headerShown = false;

    /**
     * Both branches fill the header and the list the same way apart from field names. Wealth rows
     * are copied field by field, while popularity rows parse themselves through jsonToObject. On a
     * failed response the error is shown, an empty list is returned and headInfo is left
     * unchanged.
     */
    @Override
    public final ArrayList parseResponse(JSONObject results) {
        if (rankType == 0) {
            ArrayList<WealthRankInfo> result = new ArrayList<>();
            Response response = new Response(results);
            if (response.isSuccess()) {
                JSONObject cResult = response.getData();
                // userData is dereferenced without a null check, so a successful response must
                // carry it.
                JSONObject userData = cResult.optJSONObject("userData");
                headInfo.uid = userData.optInt("uid");
                headInfo.nick = userData.optString("nick");
                // The avatar URL is derived from the uid rather than read from the response.
                headInfo.avatar = ImageUtil.getUserImageUrl(headInfo.uid);
                headInfo.levelTitle = userData.optString("wealthTitle");
                headInfo.level = userData.optInt("wealthLevel");
                headInfo.value = userData.optInt("wealth");

                // levelUpTip is replaced only when nextDesignation is present; otherwise it keeps
                // whatever value it already had.
                if (cResult.has("nextDesignation")) {
                    NextLevelInfo info = new NextLevelInfo();
                    info.jsonToObject(cResult.optJSONObject("nextDesignation"));
                    // The format takes the next title, the coin threshold with a fixed unit suffix
                    // appended, and the diamond threshold as text.
                    headInfo.levelUpTip = getResources().getString(R.string.user_level_update_format, info.nextTitle, info.nextCoinUp + "\u91d1\u5e63", String.valueOf(info.nextDiamondUp));
                }

                if (!headerShown) {
                    headerShown = true;
                    bindHeader(headerView);
                    headerView.setVisibility(View.VISIBLE);
                }

                JSONArray array = cResult.optJSONArray("list");
                // A missing list gives zero iterations, and null entries are skipped, so the
                // result can hold fewer items than the array.
                int count = array == null ? 0 : array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o != null) {
                        WealthRankInfo item = new WealthRankInfo();
                        item.id = o.optInt("uid");
                        item.name = o.optString("nick");
                        item.total = o.optInt("value");
                        item.level = o.optInt("wealthLevel");
                        item.content = o.optString("wealthTitle");
                        result.add(item);
                    }
                }
            } else {
                StatusCodeUtils.showResponseError(response);
            }
            return result;
        } else {
            ArrayList<PopularityRankInfo> result = new ArrayList<>();
            Response response = new Response(results);
            if (response.isSuccess()) {
                JSONObject cResult = response.getData();
                JSONObject userData = cResult.optJSONObject("userData");
                headInfo.uid = userData.optInt("uid");
                headInfo.nick = userData.optString("nick");
                headInfo.avatar = ImageUtil.getUserImageUrl(headInfo.uid);
                headInfo.levelTitle = userData.optString("popularityTitle");
                headInfo.level = userData.optInt("popularityLevel");
                headInfo.value = userData.optInt("popularity");

                if (cResult.has("nextDesignation")) {
                    NextLevelInfo info = new NextLevelInfo();
                    info.jsonToObject(cResult.optJSONObject("nextDesignation"));
                    // Builds the same tip as the wealth branch, with the popularity unit string in
                    // place of the fixed suffix and formatted through ResUtils.
                    headInfo.levelUpTip = ResUtils.getFormattedString(R.string.user_level_update_format, info.nextTitle, info.nextCoinUp + ResUtils.getString(R.string.family_popularity), String.valueOf(info.nextDiamondUp));
                }

                if (!headerShown) {
                    headerShown = true;
                    bindHeader(headerView);
                    headerView.setVisibility(View.VISIBLE);
                }

                JSONArray array = cResult.optJSONArray("list");
                int count = array == null ? 0 : array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o != null) {
                        PopularityRankInfo item = new PopularityRankInfo();
                        item.jsonToObject(o);
                        result.add(item);
                    }
                }
            } else {
                StatusCodeUtils.showResponseError(response);
            }
            return result;
        }
    }


    /**
     * Copies headInfo into the header views. The views with ids avatar and img_level show the
     * level image and the formatted value. Any rankType other than 0 or 1 leaves both resource ids
     * at 0, so no level image or icon is set.
     */
    public final void bindHeader(View headView) {

        ImageView avatar = headView.findViewById(R.id.avatar);
        TextView name = headView.findViewById(R.id.tv_name);
        TextView content = headView.findViewById(R.id.tv_content);
        TextView title = headView.findViewById(R.id.tv_title);
        TextView subTitle = headView.findViewById(R.id.tv_sub_title);
        TextView levelText = headView.findViewById(R.id.img_level);
        TextView levelContent = headView.findViewById(R.id.tv_level_content);
        name.setText(headInfo.nick);
        title.setText(headInfo.title);
        subTitle.setText(headInfo.subTitle);
        int levelRes = 0;
        int levelCoinResId = 0;
        if (rankType == 0) {
            // levelRes comes from LevelHelper, given the level, the first and last wealth level
            // drawables and their name prefix. Only a positive result is applied below.
            levelRes = LevelHelper.getLevelResId(headInfo.level, R.drawable.wealth_level_image_1,
                    R.drawable.wealth_level_image_13,
                    "wealth_level_image_");
            content.setText(headInfo.levelTitle);
            content.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            levelCoinResId = R.drawable.icon_small_gold;
        } else if (rankType == 1) {
            levelRes = LevelHelper.getLevelResId(headInfo.level, R.drawable.charm_level_image_1,
                    R.drawable.charm_level_image_11,
                    "charm_level_image_");

            int levelCharmResId = LevelHelper.getCharmLevelResId(headInfo.level);
            if (levelCharmResId > 0) {
                // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set
                // first. In the popularity header, content gets only this charm icon; its text is
                // not set in this branch.
                Drawable drawable = getResources().getDrawable(levelCharmResId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                content.setCompoundDrawables(drawable, null, null ,null);
            }

            levelCoinResId = R.drawable.ico_family_small_hot;
        }

        // An empty or null tip hides the line instead of leaving a blank row.
        if (TextUtils.isEmpty(headInfo.levelUpTip)) {
            levelContent.setVisibility(View.GONE);
        } else {
            levelContent.setText(headInfo.levelUpTip);
            levelContent.setVisibility(View.VISIBLE);
        }

        if (levelRes > 0) {
            avatar.setImageResource(levelRes);
        }

        // The coin or popularity icon goes to the left of the value text. The value text is set
        // even when no icon applies.
        if (levelCoinResId > 0) {
            Drawable coinDrawable = getResources().getDrawable(levelCoinResId);
            coinDrawable.setBounds(0, 0, coinDrawable.getIntrinsicWidth(), coinDrawable.getIntrinsicHeight());
            levelText.setCompoundDrawables(coinDrawable,null,null,null);
        }

        levelText.setText(Util.formatCount(headInfo.value, ""));
    }

    /**
     * The header is inflated with no parent and kept hidden while the base class builds the list.
     * It is handed to dataAdapter only after super.initLazyView returns, and the cast relies on
     * createLayoutManager returning a GridLayoutManager.
     */
    @Override
    public final void initLazyView(View contentView, @Nullable Bundle savedInstanceState) {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_family_rank_header, null);
        headerView.setVisibility(View.GONE);
        super.initLazyView(contentView, savedInstanceState);
        dataAdapter.headerView = headerView;
        GridLayoutManager manager = (GridLayoutManager) controller.recyclerView.getLayoutManager();
        // With more than three items the top three share one row (2 + 3 + 2 of 7 spans)
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With three or fewer items, or before the adapter exists, every position takes
                // the whole 7-span row. This matches getItemSpanCount, which gives all such rows
                // the plain row type.
                if (dataAdapter == null || dataAdapter.getDataCount() <= 3) return 7;
                if (dataAdapter.headerView != null && position == 0){
                    return 7;
                }
                // The footer, when present, is the adapter's last position and always takes a full
                // row.
                if (dataAdapter.footerView != null && position == (dataAdapter.getItemCount() - 1)){
                    return 7;
                }
                if (dataAdapter.headerView != null) {
                    if (position < 1){
                        return 7;
                    }
                    // Shifts past the header so that index is the data position. Example with a
                    // header and five items: position 1 gives index 0 and 2 spans, position 2
                    // gives 3 spans, position 3 gives 2 spans, and positions 4 and 5 take 7 each.
                    int index = position - 1;
                    if (index == 0 || index == 2) {
                        return 2;
                    } else if (index == 1) {
                        return 3;
                    } else {
                        return 7;
                    }
                } else {
                    // Without a header, the adapter position is already the data position.
                    if (position == 0 || position == 2) {
                        return 2;
                    } else if (position == 1) {
                        return 3;
                    } else {
                        return 7;
                    }
                }
            }
        });
    }

    /**
     * The cases match the values getItemSpanCount returns: position 0 gets type 1, position 1 gets
     * type 0, position 2 gets type 2, and every other row falls to the default layout.
     */
    @Override
    public final int getItemLayout(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.item_simple_rank_two;
            case 1:
                return R.layout.item_simple_rank_one;
            case 2:
                return R.layout.item_simple_rank_three;
            default:
                return R.layout.item_simple_rank;
        }
    }

    /**
     * Seven columns is the total that the span lookup in initLazyView divides up. Changing it
     * means changing every 7, 2 and 3 in that lookup.
     */
    @Override
    public final RecyclerView.LayoutManager createLayoutManager(FragmentActivity activity) {
        GridLayoutManager manager = new GridLayoutManager(activity, 7, RecyclerView.VERTICAL, false);
        return manager;
    }

    /**
     * Any failure reading the arguments, including missing arguments, is caught and printed. That
     * leaves rankType at 0 and headInfo null, which appendParams and parseResponse then
     * dereference.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            rankType = getArguments().getInt("type", 0);
            headInfo = getArguments().getParcelable("head_info_data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its values are the cases that getItemLayout and bindItem switch on. Below four items every
     * row is 1000, the plain numbered row. Otherwise positions 0, 1 and 2 get 1, 0 and 2, and the
     * rest get 1000.
     */
    @Override
    public final int getItemSpanCount(int pos) {
        if (dataAdapter.getDataCount() < 4) {
            return 1000;
        }

        if (pos == 0) {
            return 1;
        } else if (pos == 1) {
            return 0;
        } else if (pos == 2) {
            return 2;
        } else {
            return 1000;
        }
    }

    /**
     * Types 0 and 1 bind a fixed data item instead of the row's own item. Type 0 (position 1, the
     * wide middle cell) shows item 0, and type 1 (position 0, the left cell) shows item 1. So the
     * first list entry sits in the middle, the second on its left and the third on the right.
     */
    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object item, int pos, int viewType) {
        TextView name = (TextView) holder.findView(R.id.tv_name);
        TextView content = (TextView) holder.findView(R.id.tv_content);
        ViewGroup avatar = (FrameLayout) holder.findView(R.id.ll_avatar);
        TextView count = (TextView) holder.findView(R.id.tv_total);
        TextView number = ((TextView) holder.findView(R.id.tv_number));
        holder.findView(R.id.divider);

        IRankInfo iRankInfo = (IRankInfo) item;
        if (viewType == 0) {
            iRankInfo = (IRankInfo) dataAdapter.getItem(0);
        } else if (viewType == 1) {
            iRankInfo = (IRankInfo) dataAdapter.getItem(1);
        }

        // The ll_avatar frame holds at most one AvatarView. It is created on the first bind and
        // reused when the same holder is bound again.
        AvatarView v = (AvatarView) avatar.getChildAt(0);

        // The 16dp side margin applies only while the podium layout is in use; with three or fewer
        // items, every row is flush.
        int margin = 0;
        if (dataAdapter.getDataCount() > 3) {
            margin = Util.dpToPxContext(holder.itemView.getContext(), 16f);
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        // Podium cells get a margin only on their outer side (left cell left, right cell right,
        // middle none), so the three cells meet in the middle. Plain rows get both margins and
        // show their rank number.
        switch (viewType) {
            case 0:
                number.setVisibility(View.GONE);
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:
                number.setVisibility(View.GONE);
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = 0;
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                number.setVisibility(View.GONE);
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = margin;
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                number.setVisibility(View.VISIBLE);
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = margin;
                layoutParams.rightMargin = margin;
                dataAdapter.getDataCount();
                break;
        }
        holder.itemView.setLayoutParams(layoutParams);

        // The number is set for every type but stays hidden on podium cells. For plain rows pos +
        // 1 gives the rank, so pos 3 shows 4.
        number.setText(String.valueOf(pos + 1));
        content.setVisibility(View.GONE);
        name.setText(iRankInfo.getName());
        if (v == null) {
            v = new AvatarView(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
            avatar.addView(v);
        }
        v.loadAvatar(Glide.with(this), iRankInfo.getAvatar());

        count.setText(Util.formatCount(iRankInfo.getTotal(), ""));

        // Popularity rows show only the charm level icon, with empty text. Wealth rows clear any
        // icon and show the level title instead.
        if (rankType == 1) {
            content.setText("");
            Drawable drawable = null;
            Context context = holder.itemView.getContext();
            int levelCharmResId = LevelHelper.getCharmLevelResId(iRankInfo.getLevel());
            if (levelCharmResId > 0) {
                drawable = ResourcesCompat.getDrawable(context.getResources(), levelCharmResId , null);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }

            if (drawable != null) {
                content.setCompoundDrawables(drawable, null, null ,null);
            }
        } else if (rankType == 0) {
            content.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            content.setText(iRankInfo.getContent());
        }
        // content ends visible for every rank type, undoing the GONE set above.
        content.setVisibility(View.VISIBLE);

        // The uid is set on every bind, so a reused AvatarView carries the id of its current row.
        v.setUid(iRankInfo.getId());
    }

    /**
     * Adds the header user's uid as the singer parameter after the base parameters. Before the
     * first response this is the uid from the arguments; afterwards it is the one parseResponse
     * stored.
     */
    @Override
    public final void appendParams(String url, URLParam param, int pageIndex) {
        super.appendParams(url, param, pageIndex);
        param.putInt("singer", headInfo.uid);
    }

}
