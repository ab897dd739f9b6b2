/*
 * Shows one user's album photos in a three-column grid, loaded page by page through the
 * command-list base class. onCreate reads the user id from the arguments before any request, and
 * appendParams puts it into each page request. parseResponse turns the response's "list" array
 * into PhotoInfo items, and bindItem loads each thumbnail with Glide. Tapping a cell opens
 * PictureActivity with the whole loaded list and the tapped position. The back button pops the
 * fragment back stack.
 */
package com.obtalin.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtalin.R;
import com.obtalin.activity.PictureActivity;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.model.PhotoInfo;
import com.obtalin.url.URLParam;
import com.obtalin.util.GridItemDecoration;
import com.obtalin.util.ResUtils;
import com.obtalin.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAlbumListFragment extends SimpleCmdListFragment {
	/**
	 * Stays 0 when the fragment has no arguments or no "USER_ID" entry, and is then sent as 0 in
	 * every request.
	 */
	public int userId;

	@Override
	public final RecyclerView.LayoutManager createLayoutManager(FragmentActivity activity) {
		// The column count matches the 3 passed to GridItemDecoration in setupRecyclerView, and
		// the page size of 21 in appendParams fills exactly 7 rows.
		return new GridLayoutManager(activity, 3);
	}

	@Override
	public final int getLayoutRes() {
		return R.layout.fragment_simple_list_action_bar;
	}

	@Override
	public final int getItemLayout(int viewType) {
		return R.layout.item_photo;
	}
	
	@Override
	public final ArrayList parseResponse(JSONObject response) {
        // A null response gives an empty list, so the caller never receives null.
        if(response != null){
            JSONArray array = response.optJSONArray("list");
            ArrayList rankList = new ArrayList();
            if(array != null){
                int length = array.length();
                for (int i = 0; i < length; i++) {
                	// optJSONObject returns null for an entry that is not an object; the next line
                	// then throws inside the try, and that entry is skipped instead of ending the
                	// parse.
                	JSONObject obj = array.optJSONObject(i);
                    PhotoInfo item  = null;
                    try{
                    	item = new PhotoInfo();
                    	item.id = obj.optInt("id");
                    	item.thumb = obj.optString("thumb");
                    	item.url = obj.optString("path");
                    	// With no "thumb", the grid loads the full-size "path" image.
                    	if(TextUtils.isEmpty(item.thumb)) {
                    		item.thumb = item.url;
                    	}
                    	item.time = obj.optLong("time");
                    }catch (Exception e){
                        e.printStackTrace();
                        item = null;
                    }
                    if(item != null){
                    	rankList.add(item);
                    }
                }
            }
            return rankList;
        }
        return new ArrayList();
	}
	
	@Override
	public final void appendParams(String cmd, URLParam param, int page) {
		param.putInt("singer", userId);
		// The page number is sent as a string while the other two values are sent as ints.
		param.putString("page", String.valueOf(page));
		param.putInt("qty", 21);
	}
	
	@Override
	public final void bindItem(BaseRecyclerAdapter.Holder holder, Object dataObject, int position, int viewType) {
		PhotoInfo item = (PhotoInfo) dataObject;
		ImageView imageView = (ImageView) holder.findView(R.id.image);
		Glide.with(this).load(item.thumb)
				 .into(imageView);
	}
	
	@Override
	public final void setupRecyclerView(SimpleListFragment.SimpleRecyclerViewController controller) {
		super.setupRecyclerView(controller);
		// The 10dp gap is converted to pixels for this activity's screen density.
		int spacing = Util.dpToPxContext(getActivity(), 10F);
		GridItemDecoration gridItemDecoration = new GridItemDecoration(3, spacing, false, true);
		controller.addItemDecoration(gridItemDecoration);
	}
	
	@Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = getArguments();
            if(arguments != null){
                // A missing key falls back to 0.
                userId = arguments.getInt("USER_ID", 0);
            }
    }
	
	@Override
	public final void initLazyView(View contentView, @Nullable Bundle savedInstanceState) {
		super.initLazyView(contentView, savedInstanceState);
		setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
		// Set after super.initLazyView, which leaves dataAdapter ready for use here.
		dataAdapter.itemClickListener = new BaseRecyclerAdapter.SimpleRecyclerItemClickListener() {
			@Override
			public final void onItemClick(View view, int position) {
				PhotoInfo item  = (PhotoInfo) dataAdapter.getItem(position);
				if (item != null) {
					// The whole loaded list goes to the viewer along with the tapped index, so it
					// can open on this photo and page through the others.
					PictureActivity.start(position, dataAdapter.dataList);
				}
			}
		};
		TextView actionBarTextView = (TextView) findViewOrNull(R.id.action_title);
		actionBarTextView.setText(R.string.album);
		bindClickById(R.id.action_back, new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// getFragmentManager can return null once the fragment is detached, so the pop is
				// skipped then.
				FragmentManager fm = getFragmentManager();
				if(fm != null) {
					fm.popBackStack();
				}
			}
		});
		BaseFragment.initActionBar(contentView);
	}
}
