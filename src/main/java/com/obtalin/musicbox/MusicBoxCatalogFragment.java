/*
 * Keeps a list of catalogs in sync with the replies that the shared SongDataMgr sends back. Each
 * reply is routed by the cmd key that SongDataMgr.parseKeyValues reads out of the request id.
 * onCreate fixes the mode from the arguments before initLazyView registers for replies, so the set
 * of commands listened for depends on it. That mode, together with the deleteMode flag, then
 * decides how rows are bound, what a row tap does, and what the top-right action view shows and
 * does.
 */
package com.obtalin.musicbox;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.http.volley.DataFilter;
import com.http.volley.ResponseError;
import com.obtalin.R;
import com.obtalin.adapter.BaseRecyclerAdapter;
import com.obtalin.adapter.OnRecyclerItemClickListener;
import com.obtalin.dialog.BottomOptionsDialog;
import com.obtalin.dialog.InputDialog;
import com.obtalin.fragments.SimpleCmdListFragment;
import com.obtalin.fragments.SimpleListFragment;
import com.obtalin.manager.SongDataMgr;
import com.obtalin.model.MusicBoxCatalog;
import com.obtalin.url.URLParam;
import com.obtalin.util.Alert;
import com.obtalin.util.DividerItemDecoration;
import com.obtalin.util.IFragmentsHost;
import com.obtalin.util.ResUtils;
import com.obtalin.util.ServerReply;
import com.obtalin.util.StatusCodeUtils;
import com.obtalin.util.TipHelper;
import com.obtalin.util.Util;
import com.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's music catalogs. When the arguments carry both FROM_CATALOG and MOVING_SONGS it
 * runs in move mode and picks a target catalog; otherwise it browses catalogs and offers create
 * and delete. Results of create, delete and move requests arrive through SongDataMgr callbacks
 * keyed by the request id.
 */
public class MusicBoxCatalogFragment extends SimpleCmdListFragment implements View.OnClickListener,
        BottomOptionsDialog.OnOptionsClickListener, InputDialog.Listener, IFragmentsHost.IFragmentChild,
        OnRecyclerItemClickListener, SongDataMgr.DataListener {
    /**
     * Borrowed from the host's layout in initLazyView. It stays null when there is no host, and
     * every use first checks for null.
     */
    public TextView actionRightView;
    /**
     * Only meaningful outside move mode. It is toggled by the delete option and the cancel action,
     * and bindItem reads it to show the per-row delete buttons.
     */
    public boolean deleteMode = false;
    public SongDataMgr dataMgr;
    public MusicBoxCatalog fromCatalog;
    public String movingSongs;
    /**
     * Set once in onCreate, and only when both FROM_CATALOG and MOVING_SONGS are present. It must
     * not change afterwards, because initLazyView uses it to choose which replies to register for.
     */
    public boolean moveMode = false;

    @Override
    public final ArrayList<MusicBoxCatalog> parseResponse(JSONObject resp) {
        if (null != resp) {
            JSONObject data = resp.optJSONObject("data");
            if (null != data) {
                JSONArray array = data.optJSONArray("list");
                ArrayList<MusicBoxCatalog> result = new ArrayList<>();
                if (null != array) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        MusicBoxCatalog item = MusicBoxCatalog.fromJson(array.optJSONObject(i));
                        if (null != item) {
                            result.add(item);
                        }
                    }
                }

                // In move mode the source catalog is taken out so it cannot be chosen as its own
                // target. Example: umsIds [3, 7, 9] with fromCatalog.umsId 7 give [3, 9]. Only the
                // first match is removed, and if none matches the list is left unchanged.
                if (moveMode) {
                    int pos = -1;
                    int size = result.size();
                    for (int i = 0; i < size; i++) {
                        MusicBoxCatalog catalog = result.get(i);
                        if (catalog.umsId == fromCatalog.umsId) {
                            pos = i;
                            break;
                        }

                    }
                    // 过滤当前歌单
                    if (-1 != pos) {
                        result.remove(pos);
                    }
                }
                return result;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Does nothing until initLazyView has found the host's action view. Each call also makes the
     * view visible and sends its clicks to onClick.
     */
    public final void setActionText(int resId) {
        if (null != actionRightView) {
            actionRightView.setText(resId);
            actionRightView.setVisibility(View.VISIBLE);
            actionRightView.setOnClickListener(this);
        }
    }

    @Override
    public final boolean onItemLongClick(int position) {
        return false;
    }

    @Override
    public final void onSuccess(Object response, String id) {
        // The request id carries the key-value pairs given to dataMgr.request, so the cmd, umsId
        // and newUmsId read here must match the keys used when sending.
        HashMap<String, String> params = SongDataMgr.parseKeyValues(id);
        String cmd = params.get("cmd");
        if (cmd.equals("musicbox.createMusicSheet")) {
            JSONObject data = (JSONObject) response;
            if (ServerReply.succeeded(data)) {
                // 返回新的歌单
                JSONObject catalogObj = data.optJSONObject("data");
                MusicBoxCatalog catalog = MusicBoxCatalog.fromJson(catalogObj);
                if (null != catalog) {
                    // A new catalog is appended at the end of the list, so the inserted position
                    // is the last index after the add.
                    dataAdapter.dataList.add(catalog);
                    dataAdapter.notifyItemInserted(dataAdapter.getItemCount() - 1);
                    TipHelper.showStringRes(R.string.music_box_new_catalog_create_success, Toast.LENGTH_SHORT);
                } else {
                    TipHelper.showStringRes(R.string.server_error_500, Toast.LENGTH_SHORT);
                }
            }
        } else if (cmd.equals("musicbox.delMusicSheet")) {
            JSONObject resp = (JSONObject) response;
            if (ServerReply.succeeded(resp)) {
                // If umsId is missing or not a number it stays 0, and then only a row whose umsId
                // is 0 could match. The loop stops at the first match.
                int umsId = 0;
                String value = params.get("umsId");
                try {
                    umsId = Integer.parseInt(value);
                } catch (Exception ignored) {
                }

                List<MusicBoxCatalog> dataList = dataAdapter.dataList;
                int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    MusicBoxCatalog item = dataList.get(i);
                    if (item.umsId == umsId) {
                        dataAdapter.removeItem(i);
                        break;
                    }
                }
            }
        } else if (cmd.equals("musicbox.changeSongs")) {
            // 移动歌曲成功
            LogUtils.logPrint("MusicBoxCatalogFragment", "CMD=ChangeMusicSongs");
            JSONObject resp = (JSONObject) response;
            if (ServerReply.succeeded(resp)) {
                int umsId = 0;
                String value = params.get("newUmsId");
                try {
                    umsId = Integer.parseInt(value);
                } catch (Exception ignored) {
                }

                // The success tip and the step back to the previous page happen only when the
                // parsed target id is positive.
                if (umsId > 0) {
                    TipHelper.showStringRes(R.string.music_box_catalog_move_to_success, Toast.LENGTH_SHORT);
                    IFragmentsHost host = getFragmentsHost();
                    if (null != host) {
                        host.goBack();
                    }
                }
            }
        }
    }

    @Override
    public final void onError(String id, ResponseError error) {
        HashMap<String, String> params = SongDataMgr.parseKeyValues(id);
        String cmd = params.get("cmd");
        // Errors from a move request show no Volley error message. Errors from every other command
        // do.
        if (!"musicbox.changeSongs".equals(cmd)) {
            StatusCodeUtils.showVolleyError(error);
        }
    }

    @Override
    public final void bindItem(BaseRecyclerAdapter.Holder holder, Object data, int position, int itemViewType) {
        MusicBoxCatalog item = (MusicBoxCatalog) data;
        View ivDelete = holder.findView(R.id.btn_delete);
        TextView tvName = (TextView) holder.findView(R.id.name);
        TextView tvCount = (TextView) holder.findView(R.id.count);
        View ivArrow = holder.findView(R.id.right_arrow);
        tvName.setText(item.name);
        tvCount.setText(getString(R.string.music_box_play_list_count, item.num));
        // The tag carries the row's catalog to onClick, which builds the delete confirmation from
        // it.
        ivDelete.setTag(item);
        ivDelete.setOnClickListener(this);
        // Move mode hides both the delete button and the arrow. Delete mode shows the button only
        // on rows whose defaultFlag is 0, so those catalogs never offer deletion. Normal browsing
        // shows only the arrow.
        if (moveMode) {
            ivDelete.setVisibility(View.GONE);
            ivArrow.setVisibility(View.GONE);
        } else {
            if (deleteMode) {
                ivDelete.setVisibility(item.defaultFlag != 0 ? View.GONE : View.VISIBLE);
                ivArrow.setVisibility(View.GONE);
            } else {
                ivDelete.setVisibility(View.GONE);
                ivArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onOptionClick(int dialogId, int value, String text) {
        // value is the string resource id that was put into the options list in onClick.
        if (value == R.string.music_box_catalog_action_new) {
            // The 8 is passed both into the hint text and to the dialog. onConfirm receives the
            // name the user enters.
            InputDialog dialog = InputDialog.newInstance(getString(R.string.music_box_new_catalog_title),
                    getString(R.string.music_box_new_catalog_name_hint, 8), null, 8, this);
            dialog.show(getChildFragmentManager(), "new_catalog_dialog");
        } else if (value == R.string.music_box_catalog_action_delete) {
            deleteMode = true;
            if (null != dataAdapter) {
                // Clearing the listener stops row taps from opening a catalog while delete buttons
                // are showing. notifyDataSetChanged rebinds every row so bindItem applies the new
                // mode.
                dataAdapter.itemClickListener = null;
                dataAdapter.notifyDataSetChanged();
            }
            setActionText(R.string.music_box_catalog_action_delete_cancel);
        }
    }

    @Override
    public final void setupRecyclerView(SimpleListFragment.SimpleRecyclerViewController lvc) {
        super.setupRecyclerView(lvc);
        // The 12dp gap and the 0.5dp thickness are converted to pixels for the current screen
        // before the divider decoration is built.
        int gap = Util.dpToPxContext(getActivity(), 12);
        ColorDrawable divider = new ColorDrawable(ResUtils.getColor(R.color.dm_color_divider));
        DividerItemDecoration decoration = new DividerItemDecoration(true, divider, gap, 0, Util.dpToPxContext(getActivity(), 0.5f), false);
        lvc.addItemDecoration(decoration);

        setPageBackgroundColor(ResUtils.getColor(R.color.dm_color_light_deep_gray_bg));
        // Row taps start routed to onItemClick. Delete mode clears this listener and leaving
        // delete mode restores it.
        dataAdapter.itemClickListener = this;
    }

    @Override
    public final void onItemClick(View view, int position) {
        MusicBoxCatalog item = (MusicBoxCatalog) dataAdapter.getItem(position);
        if (null != item) {
            // In move mode a tap only asks for confirmation. The move request is sent from the
            // listener passed to the alert, and its reply arrives in onSuccess.
            if (moveMode) {
                Alert.Builder builder = new Alert.Builder(getActivity());
                builder.setMessage(R.string.music_box_catalog_move_to_tips);
                builder.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 已经确定移动
                        dataMgr.request(null, "musicbox.changeSongs", "cmd", "musicbox.changeSongs",
                                "umsId", String.valueOf(fromCatalog.umsId),
                                "newUmsId", String.valueOf(item.umsId),
                                "songs", movingSongs);
                    }
                });
                builder.show();
            } else {
                IFragmentsHost host = getFragmentsHost();
                if (null != host) {
                    MusicBoxPlayListFragment fragment = new MusicBoxPlayListFragment();
                    // Opens the tapped catalog's song list. The catalog is passed as the CATALOG
                    // parcelable so the next page knows which catalog to load.
                    Bundle args = SimpleCmdListFragment.newArguments("musicbox.listMusicSheet", true, true, true, ResUtils.getString(R.string.music_box_play_List_empty));
                    args.putParcelable("CATALOG", item);
                    fragment.setArguments(args);
                    host.addFragment(fragment, item.name);
                }
            }
        }
    }

    @Override
    public final void appendParams(String id, URLParam param, int reqType) {
    }

    @Override
    public final void initLazyView(View rootView, @Nullable Bundle savedInstanceState) {
        super.initLazyView(rootView, savedInstanceState);
        IFragmentsHost host = getFragmentsHost();
        if (null != host) {
            // The action view belongs to the host's layout, not to this fragment's own view.
            actionRightView = (TextView) host.findViewById(R.id.action_right);
        }
        dataMgr = SongDataMgr.getInstance();
        // Create and delete replies are always listened for. Move replies are listened for only in
        // move mode, which relies on onCreate having run first.
        DataFilter filter = new DataFilter("musicbox.createMusicSheet");
        filter.add("musicbox.delMusicSheet");
        if (moveMode) {
            filter.add("musicbox.changeSongs");
        }
        dataMgr.registerListener(this, filter);
    }

    @Override
    public final void onLazyViewDestroyed() {
        super.onLazyViewDestroyed();
        // Pairs with registerListener in initLazyView. Without it the shared SongDataMgr instance
        // would keep calling back into a fragment whose view is gone.
        dataMgr.unregisterListener(this);
    }

    @Override
    public final int getItemLayout(int itemViewType) {
        return R.layout.item_music_box_play_list;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The delete button's tag is the catalog set in bindItem. The delete request is sent only
        // after the alert's listener fires.
        if (id == R.id.btn_delete) {
            Object data = v.getTag();
            if (null != data) {
                MusicBoxCatalog catalog = (MusicBoxCatalog) data;
                Alert.Builder builder = new Alert.Builder(getActivity());
                builder.setMessage(R.string.music_box_catalog_action_delete_tips);
                builder.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 删除歌单
                        dataMgr.request(null, "musicbox.delMusicSheet", "cmd", "musicbox.delMusicSheet",
                                "umsId", String.valueOf(catalog.umsId));
                    }
                });
                builder.show();
            }
        } else if (id == R.id.action_right) {
            // In move mode the action works as cancel and goes back. In browse mode it either
            // leaves delete mode or opens the options sheet.
            if (moveMode) {
                IFragmentsHost host = getFragmentsHost();
                if (null != host) {
                    host.goBack();
                }
            } else {
                if (deleteMode) {
                    // Leaving delete mode puts back the edit label and the row click listener. It
                    // then rebinds the rows so the delete buttons are hidden again.
                    setActionText(R.string.edit);
                    deleteMode = false;
                    if (null != dataAdapter) {
                        dataAdapter.itemClickListener = this;
                        dataAdapter.notifyDataSetChanged();
                    }
                } else {
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(R.string.music_box_catalog_action_new);
                    // 存在可删除的歌单时才提供删除选项
                    boolean showDeleteOption = false;
                    List<MusicBoxCatalog> dataList = dataAdapter.dataList;
                    if (null != dataList) {
                        for (MusicBoxCatalog catalog : dataList) {
                            if (catalog.defaultFlag == 0) {
                                showDeleteOption = true;
                                break;
                            }
                        }
                        if (showDeleteOption) {
                            list.add(R.string.music_box_catalog_action_delete);
                        }
                    }
                    BottomOptionsDialog dialog = BottomOptionsDialog.newIntInstance(list, this);
                    dialog.show(getChildFragmentManager(), "BottomOptionsDialog_CatalogAction");
                }
            }
        }
    }

    @Override
    public final boolean onConfirm(String text) {
        // Returns false for empty input. Otherwise it sends the create request and returns true;
        // the new catalog is added to the list only when onSuccess gets a successful reply.
        if (TextUtils.isEmpty(text)) {
            TipHelper.showStringRes(R.string.input_empty, Toast.LENGTH_SHORT);
            return false;
        } else {
            dataMgr.request(null, "musicbox.createMusicSheet", "cmd", "musicbox.createMusicSheet", "name", text);
        }
        return true;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            fromCatalog = args.getParcelable("FROM_CATALOG");
            movingSongs = args.getString("MOVING_SONGS");
            // If either argument is missing, the fragment stays in browse mode.
            if (null != fromCatalog && null != movingSongs) {
                moveMode = true;
            }
        }
    }

    @Override
    public final void onShown() {
        // Sets the action label that fits the current mode each time the page is shown again,
        // including a delete mode that was still active.
        if (!moveMode) {
            setActionText(deleteMode ? R.string.music_box_catalog_action_delete_cancel : R.string.edit);
        } else {
            setActionText(R.string.music_box_play_List_action_move_cancel);
        }
    }
}
