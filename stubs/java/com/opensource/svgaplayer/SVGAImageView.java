// Stand-in for SVGAPlayer-Android's SVGAImageView (com.opensource.svgaplayer), which is not served: a plain
// ImageView that keeps the mute switch the KTV room sets for animation sound.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    public boolean muted;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMute(boolean mute) {
        muted = mute;
    }
}
