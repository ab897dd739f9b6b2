/*
 * Shows comment rows and keeps the loaded list in order. appendData filters incoming pages against
 * the tail of the list already held, so a page that overlaps the previous one adds no duplicates.
 * bindItem builds the nickname line from optional title icons followed by the name. It then shows
 * the replied-to comment when there is one, renders the body through spanDecoder, and loads the
 * avatar and its frame. prependComment and clear edit dataList directly and send the matching
 * RecyclerView notifications; spanDecoder must be set before any row is bound.
 */
package com.obtalin.adapter;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.alravex.utils.MessageSpanDecoder;

import com.bumptech.glide.RequestManager;
import com.obtalin.R;
import com.obtalin.component.AvatarPlusView;
import com.obtalin.component.simplifyspan.ISpanRecycler;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.BaseSpecialUnit;
import com.obtalin.component.simplifyspan.unit.TextUnit;
import com.obtalin.component.simplifyspan.unit.UrlImageUnit;
import com.obtalin.model.Accessory;
import com.obtalin.model.CommentInfo;
import com.obtalin.util.Util;
import com.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter<CommentInfo> {

    public int maxCount;

    public MessageSpanDecoder spanDecoder;
    public int pageSize;

    public CommentAdapter(FragmentActivity context) {
        super(context);
    }

    @Override
    public final int getLayoutRes(int viewType) {
        return R.layout.comment_lv_item;
    }

    @Override
    public final void appendData(List list) {
        List dataToAdd = new ArrayList();

        int dataToAddSize = list.size();
        int itemCount = dataList.size();
        // count is the smaller of the incoming and held sizes, so each incoming comment is
        // compared by id only with the last count held items. Example: 50 held and 20 incoming
        // means each new item is checked against held items 49 down to 30.
        int count = itemCount > dataToAddSize ? dataToAddSize : itemCount;


        CommentInfo commentInfo;
        CommentInfo temp;

        // Duplicates inside the incoming list itself are not compared with one another; an empty
        // incoming list passes an empty list to the parent.
        for(int i=0; i<dataToAddSize; i++) {
            commentInfo = (CommentInfo)list.get(i);
            boolean dup = false;
            for(int j=0; j<count; j++) {
                temp = dataList.get(itemCount - j - 1);
                if(commentInfo.id == temp.id) {
                    dup = true;
                    break;
                }
            }
            if(!dup) {
                dataToAdd.add(commentInfo);
            }
        }

        super.appendData(dataToAdd);
    }

    @Override
    public final void bindItem(Holder holder, CommentInfo entry, int pos, int viewType) {
        AvatarPlusView avatarView = (AvatarPlusView) holder.findView(R.id.item_avatar);
        TextView nickTv = (TextView) holder.findView(R.id.item_name);
        TextView timeTv = (TextView) holder.findView(R.id.item_publish_time);
        TextView contentTv = (TextView) holder.findView(R.id.item_publish_content);
        TextView tvOriginalComment = (TextView) holder.findView(R.id.tv_original_comment);

        // Spans left from the previous binding of this reused holder are recycled before a new
        // builder is attached to the same view.
        if(nickTv instanceof ISpanRecycler) {
            ((ISpanRecycler) nickTv).recycle();
        }


        SimplifySpanBuilder spanBuilder = new SimplifySpanBuilder(nickTv.getContext(), nickTv);


        String[] iconUrls = entry.tileIcons;
        if(iconUrls != null) {
            int marginRight = Util.dpToPxContext(nickTv.getContext(), 2.f);

            TextPaint tp = nickTv.getPaint();
            Paint.FontMetrics metrics = tp.getFontMetrics();
            // Icon height is 85% of the font's ascent-to-descent height, so icons scale with the
            // text size; the width argument is passed as 0.
            int textHeight = (int)((metrics.descent-metrics.ascent) * 0.85f);

            UrlImageUnit imageUnit = null;
            for(String iconUrl : iconUrls) {
                imageUnit = new UrlImageUnit(iconUrl, 0, textHeight);
                imageUnit.gravity = BaseSpecialUnit.GRAVITY_BOTTOM;
                imageUnit.marginRight = marginRight;
                spanBuilder.append(imageUnit);
            }
            // Only the last icon gets the wider 3.5dp margin, which separates the icons from the
            // name; with an empty array imageUnit stays null and nothing changes.
            if(imageUnit != null) {
                imageUnit.marginRight = Util.dpToPxContext(nickTv.getContext(), 3.5f);
            }
        }

        String name = entry.nickname;
        // Fallback name: the uid when positive, otherwise a single space. Example: empty nickname
        // with uid 1234 shows "1234".
        if(TextUtils.isEmpty(name)) {
            if(entry.uid > 0) {
                name = String.valueOf(entry.uid);
            } else {
                name = " ";
            }
        }

        BaseSpecialUnit unit = new TextUnit(name);
        unit.gravity = 2;
        spanBuilder.append(unit);

        nickTv.setText(spanBuilder.build());

        tvOriginalComment.setTag(pos);
        if(entry.toUid > 0) {
            String original = new StringBuffer("@").append(entry.toNick)
                    .append(": ").append(entry.toText).toString();
            SpannableStringBuilder spanBuilderOri = spanDecoder.render(tvOriginalComment, original, false);
            if(entry.toNick != null) {
                // The clickable span covers "@" plus the nickname, so its end is length + 1.
                // Example: toNick "Ann" in "@Ann: hi" spans indices 0 to 4, which is "@Ann".
                spanBuilderOri.setSpan(new CommentClickableSpan(this), 0, entry.toNick.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvOriginalComment.setText(spanBuilderOri);
            tvOriginalComment.setVisibility(View.VISIBLE);
        } else {
            tvOriginalComment.setVisibility(View.GONE);
        }

        // Here the returned builder is ignored, unlike the reply line above, whose returned
        // builder is set on the view explicitly.
        spanDecoder.render(contentTv, entry.content, true);

        avatarView.setUid(entry.uid);
        avatarView.setName(entry.nickname);
        timeTv.setText(TimeHelper.formatTimeAgo(entry.createAt));

        RequestManager glideManager= this.getGlideManager();

        avatarView.loadAvatar(glideManager, entry.head);

        Accessory chatplus = entry.avatarBox;
        // A comment without an avatar box passes a null frame URL.
        avatarView.loadAvatarFrame(glideManager, chatplus!=null?chatplus.url:null);
    }

    public final void prependComment(CommentInfo comment) {
        // Matching uses List.indexOf, so it depends on how CommentInfo defines equality rather
        // than on the id comparison used in appendData.
        int index = dataList.indexOf(comment);
        if(index != -1) {
            if(index == 0) {
                //已经在第一条了
                return;
            }
            // Removing and re-adding shifts the earlier items down by one, which
            // notifyItemMoved(index, 0) reports as a single move.
            dataList.remove(index);
            dataList.add(0, comment);
            //boost 上前
            notifyItemMoved(index,0);
        } else {
            //add to first row
            dataList.add(0, comment);
            notifyItemInserted(0);
        }
    }

    public final void clear() {
        dataList.clear();
        // A full data-set change is reported because every row is gone.
        notifyDataSetChanged();
    }
}
