/*
 * Contract for animation entries that build their own view, plus two static helpers that classify
 * animation type codes. isSupportedAnimationType accepts 1, 3 and 5, while isSingleFile is true
 * only for 3 and 5. Type 1 is therefore supported but not single-file, and every other code is
 * neither.
 */
package com.obtalin.ktv.data;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

/**
 * Ktv 动画信息接口
 */

public interface IKtvAnimationInfo {

    /**
     * 获取信息的id
     */
    int getId();

    /**
     * 获取动画类型
     */
    int getAnimationType();

    /**
     * 获取动画来源
     */
    int getSourceType();

    /**
     * 获取动画地址
     */
    String getAnimationUrl();

    /**
     * 构建动画布局
     */
    void buildUI(View animationRoot, TextView lottieAnimationView, Paint.FontMetricsInt fontMetricsInt);

    /**
     * 是否支持的动画类型
     */
    static boolean isSupportedAnimationType(int animationType){
        return animationType == 1 ||
                animationType == 3 ||
                animationType == 5;
    }

    static boolean isSingleFile(int animationType) {
        return animationType == 3 || animationType == 5;
    }

}
