/*
 * A RelativeLayout that inflates a red envelope layout into itself and shows an icon plus a count
 * text. Both constructors go through initView. The icon comes from the first SmallRedEnvelopes XML
 * attribute when it is given and from a default drawable otherwise. countView is kept so callers
 * can set the count.
 */
package com.obtalin.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalin.R;

public class SmallRedEnvelopes extends RelativeLayout {
    public TextView countView;
    public SmallRedEnvelopes(Context context) {
        super(context);
        initView(context,null);
    }

    public SmallRedEnvelopes(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public final void initView(Context context,AttributeSet attrs){
        // Inflating with this as the root attaches the layout's views directly to this view, so
        // the later findViewById calls on this view find them.
        View view = View.inflate(getContext(), R.layout.view_small_red_envelopes,this);

        Drawable drawable = null;
        if(attrs != null){
            TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.SmallRedEnvelopes, 0, 0);
            // Index 0 is the first attribute of the SmallRedEnvelopes styleable. It stays null
            // when the attribute is absent or when the view is built in code with no attrs, and
            // then the default icon is used.
            drawable = typedArr.getDrawable(0);
            typedArr.recycle();
        }

        ImageView contentIcon = (ImageView)view.findViewById(R.id.tv_red_content);
        if(drawable == null){
            contentIcon.setImageResource(R.drawable.icon_red_envelopes);
        }else {
            contentIcon.setImageDrawable(drawable);
        }

        // Right gravity pushes the inflated children to the right edge of this layout.
        this.setGravity(Gravity.RIGHT);
        countView = (TextView)findViewById(R.id.tv_red_envelopes_count);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
