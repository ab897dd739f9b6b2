/*
 * Lists family members and lets the viewer act on them through a per-row menu, with the allowed
 * actions set by the adapter's mode. bind shows the name, avatar, role label and level, and shows
 * the more button only where the mode and the viewer's own uid allow an action. Tapping that
 * button builds a menu of strings and opens it as a dialog fragment, with this holder as listener.
 * onItemClick then maps the chosen menu index back to a presenter call, so the menu order built in
 * onClick and the index checks there must stay in step.
 */
package com.obtalin.family.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.obtalin.AppData;
import com.obtalin.R;
import com.obtalin.adapter.EasyBothAdapter;
import com.obtalin.component.AvatarView;
import com.obtalin.family.model.FamilyMemberInfo;
import com.obtalin.family.presenter.FamilyManagerPresenter;
import com.obtalin.family.utils.LevelHelper;
import com.obtalin.im.fragments.AttenDialogFragment;
import com.obtalin.model.TokenInfo;
import com.obtalin.util.BaseHolder;

import java.util.ArrayList;

public class FamilyManageAdapter extends EasyBothAdapter {
    /**
     * Mode 1 shows the menu for every member whose position is not 1. Mode 2 shows it only on the
     * viewer's own row when that row has position 2, and mode 0 only on the viewer's own row. Any
     * other value hides it everywhere.
     */
    public int mode;
    public ArrayList items;
    /**
     * Menu choices have no effect while this is null, because onItemClick checks it first.
     */
    public FamilyManagerPresenter presenter;

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the holder sets full-width, wrap-content params itself.
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_manage, null));
    }

    @Override
    public final int getDataCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseHolder)holder).bind(position);
    }

    public FamilyManageAdapter(FragmentActivity activity) {
        super(activity);
    }

    public class ItemHolder extends BaseHolder implements View.OnClickListener, AttenDialogFragment.OnItemClickListener {
        public final ImageButton moreButton;
        public final TextView nameView;
        public final TextView typeView;
        public final AvatarView avatar;
        public final TextView levelView;
        public ItemHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            moreButton = itemView.findViewById(R.id.img_more);
            moreButton.setOnClickListener(this);
            avatar = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            typeView = itemView.findViewById(R.id.tv_type);
            levelView = itemView.findViewById(R.id.tv_level);
        }

        @Override
        public final void bind(int position) {
            FamilyMemberInfo memberInfo = getMember(position);
            if (memberInfo != null) {
                // Stays -1 when no token is stored; each self check also requires a positive id,
                // so -1 never matches a member.
                int selfId = -1;
                TokenInfo tokenInfo = AppData.instance.tokenInfo;
                if (tokenInfo != null) {
                    selfId = tokenInfo.uid;
                }
                nameView.setText(memberInfo.nick);
                avatar.loadAvatar(getGlideManager(), memberInfo.uid);
                // The position is stored on the button so onClick can look the member up again.
                moreButton.setTag(position);
                // Position 0 hides the label; 1 and 2 map to the creator and manager strings, and
                // any other nonzero value maps to the member string.
                if (memberInfo.position != 0) {
                    typeView.setText(memberInfo.position == 1 ? getString(R.string.creator) : (memberInfo.position == 2 ? getString(R.string.manager) : getString(R.string.member)));
                    typeView.setVisibility(View.VISIBLE);
                } else {
                    typeView.setVisibility(View.GONE);
                }
                // Example: in mode 1 a member with position 2 shows the button but the position 1
                // member does not. In mode 2 the button appears only on the viewer's own row when
                // its position is 2.
                if (mode == 1 && memberInfo.position != 1) {
                    // 我是创建者
                    moreButton.setVisibility(View.VISIBLE);
                } else if (mode == 2) {
                    // 我是管理员
                    if (memberInfo.position == 1) {
                        // 看不了创建者
                        moreButton.setVisibility(View.GONE);
                    } else if (memberInfo.position == 2) {
                        // A manager's own row is the only manager row that gets the button, and
                        // its menu then offers only leaving.
                        if (selfId > 0 && selfId == memberInfo.uid) {
                            // 可以退出
                            moreButton.setVisibility(View.VISIBLE);
                        } else {
                            // 不能踢管理员
                            moreButton.setVisibility(View.GONE);
                        }
                    } else {
                        moreButton.setVisibility(View.GONE);
                    }
                } else if (mode == 0) {
                    // 普通成员
                    if (selfId > 0 && selfId == memberInfo.uid) {
                        // 可以退出
                        moreButton.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.GONE);
                    }
                } else {
                    moreButton.setVisibility(View.GONE);
                }
                // A positive resource id shows the level as an icon with empty text. Otherwise the
                // icon is cleared and popularityTitle is shown as text. Bounds are set because
                // setCompoundDrawables draws with the bounds as given.
                int resId = LevelHelper.getCharmLevelResId(memberInfo.popularityLevel);
                if (resId > 0) {
                    Drawable drawable = getContext().getResources().getDrawable(resId);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    levelView.setCompoundDrawables(drawable, null, null, null);
                    levelView.setText("");
                } else {
                    levelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    levelView.setText(memberInfo.popularityTitle);
                }
                // The level view is shown in both cases, whether as an icon or as the title.
                levelView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() ==  R.id.img_more) {
                // The tag holds the position stored by bind.
                int pos = Integer.parseInt(v.getTag().toString());
                FamilyMemberInfo memberInfo = getMember(pos);
                if (memberInfo != null) {
                    // Mode 1 always opens two entries. Modes 2 and 0 open a single exit entry, and
                    // only on the viewer's own row; no other mode opens a menu.
                    if (mode == 1) {
                        String[] menus;
                        if (memberInfo.position == 2) {
                            // The first entry toggles manager status and the second removes the
                            // member; onItemClick depends on this order.
                            menus = new String[] {getString(R.string.family_cancel_manager), getString(R.string.family_out)};
                        } else {
                            menus = new String[] {getString(R.string.family_setting_manager), getString(R.string.family_out)};
                        }
                        showMenu(menus, memberInfo, this);
                    } else if (mode == 2) {
                        int selfId = -1;
                        TokenInfo tokenInfo = AppData.instance.tokenInfo;
                        if (tokenInfo != null) {
                            selfId = tokenInfo.uid;
                        }
                        String[] menus = null;
                        // Rows other than the viewer's own leave menus null, so no dialog opens.
                        if (selfId > 0 && selfId == memberInfo.uid) {
                            // 只能退家族
                            menus = new String[] {getString(R.string.family_exit)};
                        }
                        if (menus != null) {
                            showMenu(menus, memberInfo, this);
                        }
                    } else if (mode == 0) {
                        int selfId = -1;
                        TokenInfo tokenInfo = AppData.instance.tokenInfo;
                        if (tokenInfo != null) {
                            selfId = tokenInfo.uid;
                        }
                        if (selfId > 0 && selfId == memberInfo.uid) {
                            // 只能退家族
                            String[] menus  = new String[] {getString(R.string.family_exit)};
                            showMenu(menus, memberInfo, this);
                        }
                    }
                }
            }
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, Parcelable item) {
            if (presenter != null) {
                // item is the member that showMenu passed to AttenDialogFragment.newInstance, cast
                // back here; position is the index of the chosen menu entry.
                FamilyMemberInfo memberInfo = (FamilyMemberInfo) item;
                if (memberInfo != null) {
                    if (mode == 1) {
                        // Index 0 toggles the role: position 2 becomes 0, and any other position
                        // becomes 2.
                        if (position == 0) {
                            if (memberInfo.position == 2) {
                                // 取消管理员
                                presenter.setMemberPosition(memberInfo.uid, 0);
                            } else {
                                // 内定管理员
                                presenter.setMemberPosition(memberInfo.uid, 2);
                            }
                        } else if (position == 1) {
                            // Falls back to the uid as text when the nickname is empty; for
                            // example, uid 1234 is shown as "1234".
                            String nick = TextUtils.isEmpty(memberInfo.nick) ? String.valueOf(memberInfo.uid) : memberInfo.nick;
                            presenter.showRemoveDialog(memberInfo.uid, nick, false);
                        }
                    } else if (mode == 2) {
                        if (position == 0) {
                            int selfId = -1;
                            TokenInfo tokenInfo = AppData.instance.tokenInfo;
                            if (tokenInfo != null) {
                                selfId = tokenInfo.uid;
                            }
                            // The true flag with a null name goes with the viewer's own row,
                            // matching the exit entry; the false form carries the member's display
                            // name.
                            if (selfId > 0 && selfId == memberInfo.uid) {
                                presenter.showRemoveDialog(memberInfo.uid, null, true);
                            } else {
                                String nick = TextUtils.isEmpty(memberInfo.nick) ? String.valueOf(memberInfo.uid) : memberInfo.nick;
                                presenter.showRemoveDialog(memberInfo.uid, nick, false);
                            }
                        }
                    } else if (mode == 0) {
                        if (position == 0) {
                            // In mode 0 only the viewer's own row opens a menu, so index 0 is its
                            // single exit entry.
                            presenter.showRemoveDialog(memberInfo.uid, null, true);
                        }
                    }
                }
            }
        }

        /**
         * The holder's context must be a FragmentActivity, since it is cast to reach the support
         * fragment manager.
         */
        public final void showMenu(String[] menus, FamilyMemberInfo memberInfo, ItemHolder itemClickListener) {
            AttenDialogFragment dialog = AttenDialogFragment.newInstance(menus, memberInfo);
            dialog.itemClickListener = itemClickListener;
            FragmentTransaction ft = ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "AttenDialogFragment");
            // Commits even after the activity's state has been saved, so the dialog may not be
            // restored if the activity is recreated.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns null for a null list or for a position at or past getItemCount; negative positions
     * are not checked.
     */
    public final FamilyMemberInfo getMember(int position) {
        if (items == null || position >= getItemCount()) {
            return null;
        }
        return (FamilyMemberInfo) items.get(position);
    }

    public interface OnMenuItemClickListener {
    }
}
