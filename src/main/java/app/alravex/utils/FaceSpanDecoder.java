/*
 * Replaces bracketed face codes with inline images sized to the text line. Each name is looked up
 * in the app-wide face list, and names not in the list stay as plain text.
 */
package app.alravex.utils;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.obtalin.AppData;
import com.obtalin.component.simplifyspan.SimplifySpanBuilder;
import com.obtalin.component.simplifyspan.unit.ImageUnit;
import com.obtalin.im.model.FaceInfo;
import com.obtalin.im.model.FaceList;
import com.obtalin.util.ResUtils;

public class FaceSpanDecoder implements ISpanDecoder {
    @Override
    public final boolean matches(String str) {
        return str.startsWith("[") && str.endsWith("]");
    }

    @Override
    public final String getPattern() {
        // An opening bracket, one to five characters that are neither a closing bracket nor
        // whitespace, then a closing bracket.
        return "\\[[^]\\s]{1,5}\\]";
    }

    @Override
    public final void decorate(Paint.FontMetricsInt fontMetrics, SimplifySpanBuilder builder, String faceName, Object extra) {
        FaceList faceList = AppData.instance.clientData.faces;
        // Strips both brackets so the lookup key is the bare name.
        String name = faceName.substring(1, faceName.length() - 1);
        FaceInfo faceInfo = (FaceInfo) faceList.facesByName.get(name);
        if(faceInfo != null) {
            Drawable faceDrawable = ResUtils.getDrawable(faceInfo.resId);
            // The image is sized from the font metrics: its height is the ascent-to-descent span
            // and its width is 1.2 times that, so a 20-pixel line gives a 24 by 20 image.
            int lineHeight = fontMetrics.descent - fontMetrics.ascent;
            ImageUnit imageUnit = new ImageUnit(faceName);
            imageUnit.scale = 1.0f;
            imageUnit.drawable = faceDrawable;
            imageUnit.width = (int) (1.2f * lineHeight);
            imageUnit.height = lineHeight;
            imageUnit.gravity = 2;
            builder.append(imageUnit);
        } else {
            builder.appendText(faceName);
        }
    }
}
