/*
 * Animates floating hearts. addHeart picks a color-tinted heart bitmap and one of 32 random rising
 * cubic curves, and onDraw moves each live heart along its curve, popping it in, tilting it and
 * fading it out until its duration ends. HeartState holds everything the two methods share:
 * bitmaps cached by color, curves cached by index, an active list and an idle pool of reusable
 * Heart objects. addHeart posts the first frame when the list reaches one heart, and onDraw
 * reposts while any heart remains, so the loop stops by itself. Nothing is added or drawn while
 * the view is detached.
 */
package com.obtalin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;

import com.obtalin.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * 飘心动画view
 */
public class HeartView extends View {
    /**
     * Holds every cache, list and config the view uses; the reference never changes, only its
     * fields do.
     */
    public final HeartState state;

    public HeartView(Context context) {
        this(context, null);
    }

    public HeartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Styleable attributes are read by raw index, so the indices must match the order of
     * R.styleable.HeartView; any attribute left out stays 0, except the two drawables, the bitmap
     * size, spread, range and duration, which fall back to the defaults.
     */
    public HeartView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without attributes every config field keeps its Java default, 0 except durationMillis at
        // 6000, apart from the bitmap size that the border bitmap fills in below.
        PathConfig config = new PathConfig();
        int heartId = R.drawable.heart;
        int borderId = R.drawable.heart_border;
        int colorArrId = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeartView);
            config.bitmapWidth = a.getDimensionPixelSize(11, 0);
            config.bitmapHeight = a.getDimensionPixelSize(8, 0);
            config.centerX = a.getDimensionPixelSize(9, 0);
            config.centerY = a.getDimensionPixelSize(10, 0);
            config.baseOffset = a.getDimensionPixelSize(1, 0);
            config.travelRange = a.getDimensionPixelSize(2, 800);
            config.durationMillis = a.getInt(0, 6 * 1000);
            config.curveFactorA = a.getFloat(4, 0.0f);
            config.curveFactorB = a.getFloat(3, 0.0f);
            config.spread = a.getDimensionPixelSize(12, 80);
            heartId = a.getResourceId(7, heartId);
            borderId = a.getResourceId(5, borderId);
            colorArrId = a.getResourceId(6, 0);
            a.recycle();
        }

        HeartState state = new HeartState();
        state.attached = false;
        state.random = new Random();
        state.idlePool = new LinkedList<>();
        state.activeHearts = new LinkedList<>();
        state.pathCache = new SparseArray<>();
        state.bitmapCache = new SparseArray<>();
        state.heartBitmap = BitmapFactory.decodeResource(context.getResources(), heartId);
        state.borderBitmap = BitmapFactory.decodeResource(context.getResources(), borderId);
        // A zero size, from a missing attribute or from no attributes at all, falls back to the
        // border bitmap's own size, so composites default to the border's dimensions.
        if (config.bitmapWidth == 0) config.bitmapWidth = state.borderBitmap.getWidth();
        if (config.bitmapHeight == 0) config.bitmapHeight = state.borderBitmap.getHeight();
        state.canvas = new Canvas();
        state.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Starts at MAX_VALUE extents, which no real layout matches, so the first onLayout always
        // stores the true size.
        state.bounds = new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        this.state = state;
        // Colors come from an array resource when one is given, and entries that cannot be read as
        // a color become 0; otherwise a fixed six-color list is used.
        if (colorArrId != 0) {
            TypedArray colorArr = context.getResources().obtainTypedArray(colorArrId);
            int[] colors = new int[colorArr.length()];
            for (int i = 0; i < colorArr.length(); ++i) {
                colors[i] = colorArr.getColor(i, 0);
            }
            state.colors = colors;
            colorArr.recycle();
        } else {
            state.colors = new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.GRAY, Color.YELLOW };
        }
        state.pathConfig = config;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.state.attached = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HeartState state = this.state;
        // Live hearts go back to the idle pool, so a later attach starts with an empty list and
        // reuses these objects instead of allocating new ones.
        state.attached = false;
        state.idlePool.addAll(state.activeHearts);
        state.activeHearts.clear();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        // Cached curves start at a y taken from the view height, so any size change must drop
        // them; the color bitmaps do not depend on size and are kept.
        Rect oldBounds = state.bounds;
        Rect newBounds = new Rect(0, 0, width, height); // 每次变化，都重新计算path
        if (!oldBounds.equals(newBounds)) {
            oldBounds.set(0, 0, width, height);
            state.pathCache.clear();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final HeartState state = this.state;
        final LinkedList<Heart> activeHearts = state.activeHearts; // 当前正在展示的hearts
        boolean needInvalidate = false;
        if (state.attached) {
            final long nowMills = System.currentTimeMillis();
            Iterator<Heart> it = activeHearts.iterator();
            while (it.hasNext()) {
                final Heart node = it.next();
                final Paint paint = state.paint;

                // startTime is set from System.currentTimeMillis in addHeart, so both ends of this
                // subtraction use the same clock; a heart is retired only once elapsed exceeds its
                // duration.
                final long elapsed = nowMills - node.startTime;
                final long duration = node.duration;
                if (elapsed > duration) { // 过期了
                    it.remove();
                    state.idlePool.add(node);
                    continue;
                }

                // progress runs from 0 to 1 over the heart's life; for example, 1500 ms into a
                // 6000 ms heart gives 0.25, a point a quarter of the curve's length along it.
                final float progress = elapsed * 1.0f / duration;
                final HeartPath path = node.path;
                final PathMeasure measure = path.measure;
                final float distance = path.length * progress;
                final Matrix matrix = path.matrix;
                // Overwrites the per-path matrix with a translation to that point, so hearts
                // sharing one HeartPath can reuse it one after another within a frame; the
                // bitmap's top-left corner sits on the curve.
                measure.getMatrix(distance, matrix, PathMeasure.POSITION_MATRIX_FLAG);
                // The tilt grows linearly from 0 to the heart's random angle; preRotate and
                // preScale act about the bitmap's top-left corner, before the translation.
                matrix.preRotate(node.rotation * progress);

                // Maps progress onto a nominal 3000 ms timeline whatever the real duration, so the
                // pop-in takes the first 1/15 of the life and the settle the next 1/30; for a 6000
                // ms heart that is 400 ms and then 200 ms.
                final float time = 3000 * progress;
                final float scale;
                if (time < 200) {   // 0.2 -> 1.1
                    // Halfway through the pop-in, at progress 1/30, this gives 0.5 × 0.9 + 0.2 =
                    // 0.65.
                    scale = (float) ((progress - 0.0) / 0.06666667014360428 * 0.9000000208616257
                            + 0.20000000298023224);
                } else if (time < 300) { // 1.1 -> 1.0
                    // At progress 1/15 this gives 1.1 and at 0.1 it reaches 1.0, which joins the
                    // constant below.
                    scale = (float) ((progress - 0.06666667014360428) / 0.03333333134651184
                            * -0.10000002384185791 + 1.100000023841858);
                } else {
                    scale = 1;
                }
                matrix.preScale(scale, scale);

                // Fades linearly over the last 40% of life; for example, progress 0.8 gives 255 ×
                // 0.5 = 127 after truncation.
                if (progress > 0.6f) {
                    paint.setAlpha((int) (255 * (1 - (progress - 0.6f) / (1 - 0.6f))));
                }

                canvas.drawBitmap(node.bitmap, matrix, paint);
                // The paint is also used for compositing in addHeart, so alpha goes back to opaque
                // after each heart.
                paint.setAlpha(255);
            }
            // 如果当前正在展示的hearts数目大于0，则继续绘制
            needInvalidate = activeHearts.size() > 0;
        }

        if (needInvalidate) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * 获取可用颜色的数量
     */
    public int getHeartColorCount() {
        // Returns 0 when the colors were set to null.
        int[] colors = this.state.colors;
        if (colors == null) {
            return 0;
        }
        return colors.length;
    }

    /**
     * addHeart indexes this array directly, and bitmaps already cached for a color value stay in
     * bitmapCache.
     */
    public void setHeartColors(int[] colors) {
        this.state.colors = colors;
    }

    /**
     * Affects only hearts added afterwards: in-flight hearts keep their copied duration, and
     * curves already in pathCache keep their geometry until a size change clears them. Passing
     * null makes addHeart rebuild defaults through createPathConfig.
     */
    public void setPathConfig(PathConfig config) {
        this.state.pathConfig = config;
    }

    /**
     * 添加一个心形
     *
     * @param colorIndex 颜色索引
     */
    public final void addHeart(int colorIndex) {
        // size stays 0 when colors is null or the index is out of range; otherwise it takes the
        // list size, and exactly 1 means this call started the frame loop.
        int size = 0;
        final HeartState state = this.state;
        int[] colors = state.colors;
        Random random = state.random;
        // An index outside 0..length-1, or a null array, adds nothing.
        if (colors != null && colorIndex >= 0 && colorIndex < colors.length) {
            int targetColor = colors[colorIndex]; // 目标颜色
            boolean valid = false;
            for (int color : colors) {
                if (color == targetColor) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                Log.e("HearDrawer", "can not add a heart with color:" + targetColor);
            } else {
                final LinkedList<Heart> activeHearts = state.activeHearts;
                // While detached no heart is created, so calls made before attach or after detach
                // are dropped.
                if (state.attached) {
                    Bitmap heartBitmap = state.heartBitmap;
                    Paint paint = state.paint;
                    Bitmap borderBitmap = state.borderBitmap;
                    Canvas canvas = state.canvas;
                    final SparseArray<Bitmap> bitmapCache = state.bitmapCache;
                    // Composites are keyed by color value, so two indices that hold the same color
                    // share one bitmap.
                    Bitmap cacheBm = bitmapCache.get(targetColor);
                    if (cacheBm == null) { // 为空，则需要重新创建一个
                        if (state.pathConfig == null)
                            state.pathConfig = state.createPathConfig();
                        PathConfig config = state.pathConfig;

                        int targetWidth = config.bitmapWidth;
                        int targetHeight = config.bitmapHeight;

                        // An allocation failure is printed and leaves targetBm null, in which case
                        // this call adds no heart.
                        Bitmap targetBm = null;
                        try {
                            targetBm = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        if (targetBm != null) {
                            // The canvas is scaled so the border fills the target size, and the
                            // heart is drawn centered in the border's unscaled coordinates, so the
                            // same scale resizes both; for example, a 60 px border drawn into 90
                            // px gives scaleX 1.5.
                            float scaleX = state.pathConfig.bitmapWidth * 1.0f / borderBitmap.getWidth(); //NOTE:将原始border先拉伸到目标尺寸
                            float scaleY = state.pathConfig.bitmapHeight * 1.0f / borderBitmap.getHeight();
                            canvas.setBitmap(targetBm);
                            canvas.save();
                            canvas.scale(scaleX, scaleY);
                            canvas.drawBitmap(borderBitmap, 0, 0, paint);
                            // SRC_ATOP paints the target color only over the heart's visible
                            // pixels, keeping its shape and alpha.
                            paint.setColorFilter(new PorterDuffColorFilter(targetColor, PorterDuff
                                    .Mode.SRC_ATOP));
                            canvas.drawBitmap(heartBitmap, (borderBitmap.getWidth() - heartBitmap
                                    .getWidth()) / 2.0f, (borderBitmap.getHeight() - heartBitmap
                                    .getHeight()) / 2.0f, paint);
                            // Restoring, clearing the filter and detaching the canvas leave the
                            // shared canvas and paint neutral for the next composite and for
                            // onDraw.
                            canvas.restore();
                            paint.setColorFilter(null);
                            canvas.setBitmap(null);
                            cacheBm = targetBm;
                            bitmapCache.put(targetColor, targetBm);
                        }
                    }

                    if (cacheBm != null) {
                        // Reuses a retired Heart when one is pooled; every field is overwritten
                        // below, so none of its old state carries over.
                        Heart heart = state.idlePool.pollFirst();
                        if (heart == null) {
                            heart = new Heart();
                        }

                        if (state.pathConfig == null)
                            state.pathConfig = state.createPathConfig();

                        // Each of the 32 curve slots is built once with its own random values and
                        // reused until onLayout clears the cache, so later hearts retrace the same
                        // curves.
                        final int pathIndex = random.nextInt(32); // 随机0~31索引
                        final SparseArray<HeartPath> pathCache = state.pathCache;
                        HeartPath path = pathCache.get(pathIndex);
                        if (path == null) { // 为空，则需要重新创建一个
                            if (state.pathConfig == null)
                                state.pathConfig = state.createPathConfig();
                            PathConfig config = state.pathConfig;

                            int offset = config.centerX; // 水平偏移

                            // rangeX holds the start y, the view height minus centerY; for
                            // example, 1000 - 100 = 900.
                            int rangeX = state.bounds.height() - config.centerY;
                            // The end x lands in [centerX - spread, centerX + spread); for
                            // example, centerX 540 and spread 80 give 460 to 619.
                            int endCenterX = offset + random.nextInt(config.spread * 2) -
                                    config.spread; // spread
                            // The rise grows 15 px per index, plus a random part below
                            // travelRange; baseOffset 200, index 4 and a draw of 300 give 560, so
                            // from a start y of 900 the end y is 340.
                            int rangeY = config.baseOffset + pathIndex * 15 + random.nextInt
                                    (config.travelRange);
                            int endCenterY = rangeX - rangeY;

                            // The first control point sits above the start and the second below
                            // the end, so the curve leaves and arrives vertically; with both
                            // factors at 0.5 and a rise of 560, both control y values are 620.
                            float controlX1 = offset;
                            float controlY1 = rangeX - config.curveFactorB * rangeY;
                            float controlX2 = endCenterX;
                            float controlY2 = endCenterY + config.curveFactorA * rangeY;
                            Path src = new Path();
                            src.moveTo(offset, rangeX);
                            src.cubicTo(controlX1, controlY1, controlX2, controlY2, endCenterX,
                                    endCenterY);
                            path = new HeartPath();
                            path.matrix = new Matrix();
                            // forceClosed is false, so the curve stays open; its length is stored
                            // so onDraw only multiplies it by progress.
                            path.measure = new PathMeasure(src, false);
                            path.length = path.measure.getLength();
                            pathCache.put(pathIndex, path);
                        }

                        // A random final tilt in [0, 30) degrees, which onDraw reaches at the end
                        // of the heart's life.
                        float rotation = random.nextFloat() * 30; // 旋转角度
                        heart.bitmap = cacheBm;
                        heart.path = path;
                        heart.rotation = rotation;
                        // The duration is copied now, so later config changes do not alter this
                        // heart's timing.
                        heart.startTime = System.currentTimeMillis();
                        heart.duration = state.pathConfig.durationMillis;

                        activeHearts.add(heart);
                    }
                }
                size = activeHearts.size();
            }
        }
        // Only the add that takes the list from empty to one heart posts a frame; later adds ride
        // the loop that onDraw keeps alive.
        if (size == 1) {
            this.postInvalidateOnAnimation();
        }
    }

    /**
     * Mutable container shared by addHeart and onDraw; the HeartView constructor fills every
     * field.
     */
    public final class HeartState {
        public boolean attached; // 是否已经attach到窗口上了
        public Bitmap heartBitmap; // 飘心图
        public Canvas canvas; // 画板，用于绘制
        public Paint paint; // 画笔
        public LinkedList<Heart> idlePool; // 空闲的heart池，可以进行快速复用
        public LinkedList<Heart> activeHearts; // 当前正在展示的heart列表
        public Random random; // 随机组件
        public PathConfig pathConfig;
        public Bitmap borderBitmap;
        public SparseArray<HeartPath> pathCache;
        public SparseArray<Bitmap> bitmapCache;
        public int[] colors;
        public Rect bounds;

        HeartState() {

        }

        /**
         * Builds defaults centered in the current bounds, at the border bitmap's size; addHeart
         * calls it only when pathConfig is null.
         */
        public final PathConfig createPathConfig() {
            PathConfig pathConfig = new PathConfig();
            pathConfig.bitmapWidth = borderBitmap.getWidth();
            pathConfig.bitmapHeight = borderBitmap.getHeight();
            pathConfig.centerX = bounds.width() / 2;
            pathConfig.centerY = bounds.height() / 2;

            pathConfig.baseOffset = 200;
            pathConfig.travelRange = 800;
            pathConfig.curveFactorA = 0.5f;
            pathConfig.curveFactorB = 0.5f;
            pathConfig.spread = 80;
            pathConfig.durationMillis = 6 * 1000;
            return pathConfig;
        }
    }

    /**
     * 心形飘心
     */
    public final class Heart {
        public Bitmap bitmap; // 位图
        public HeartPath path; // 路径
        public float rotation; // 旋转角度
        public long startTime; // 开始执行的时间
        public long duration; // 持续的时长
    }

    /**
     * One cached curve: its measure and length, plus a matrix that onDraw rewrites for each heart
     * before drawing it.
     */
    public final class HeartPath {
        public PathMeasure measure;
        public float length;
        public Matrix matrix;
    }

    /**
     * Geometry and timing for new hearts, read when a composite or a curve is first built and when
     * a heart is added.
     */
    public static class PathConfig {
        public int bitmapWidth; // 位图宽度
        public int bitmapHeight; // 位图高度

        public int centerX; // 中心点X轴坐标
        public int centerY; // 中心点Y轴坐标

        public int baseOffset; // 路径纵轴坐标偏移
        public int travelRange; // 路径纵向偏移随机区间
        public float curveFactorA; // 曲线因子A
        public float curveFactorB; // 曲线因子B
        public int spread; // 扩散
        public long durationMillis = 6 * 1000; // 持续时间毫秒
    }
}
