/*
 * Lets an activity pick or shoot images and chooses the picker by platform level. On Android 13
 * (TIRAMISU) and later, pickImages and pickCroppedImage go through pickVisualMedia: it registers a
 * result listener on the BaseActivity, launches the system photo picker with request code 131, and
 * then hands the chosen URIs to copyToInternalStorage. That method opens them and queues a
 * background task. On older levels, and in takePhotoCropped on every level, PictureSelector is set
 * up with the shared look from createSelectorStyle and with GlideImageEngine. When cropping is
 * needed, CropEngine builds a square uCrop request. Results reach callers through
 * OnPhotoPickerCompleteListener.
 */
package com.obtalin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.ActivityCompatHelper;
import com.luck.picture.lib.utils.DensityUtil;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.obtalin.AppApplication;
import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.activity.BaseActivity;
import com.task.TaskManager;
import com.utils.FileUtils;
import com.utils.LogUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropDevelopConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPickerHelper {

    /**
     * Narrows the library's result callback so that callers need not implement onCancel; its
     * default body does nothing.
     */
    public interface OnPhotoPickerCompleteListener<T> extends OnResultCallbackListener<T> {
        @Override
        default void onCancel() {
        }
    }

    /**
     * Opens every URI with the content resolver on the calling thread before any background work
     * starts, and keeps a URI only if its stream opened and its MIME type is non-empty. The kept
     * streams and PickedImageHandler, which wraps the listener with the crop flag and ratio, are
     * passed together to a task on TaskManager. If no URI survives, the listener is cancelled at
     * once and nothing is queued.
     */
    public static void copyToInternalStorage(final BaseActivity activity,
                                              final List<Uri> uris,
                                              final boolean shouldCrop,
                                              final int ratioX, final int ratioY,
                                              final OnPhotoPickerCompleteListener listener) {
        // The wrapper is built before the loop so the no-stream case below can cancel through it
        // too.
        final PickedImageHandler wrappedListener = new PickedImageHandler(shouldCrop, activity, ratioX, ratioY, listener);
        ContentResolver resolver = activity.getContentResolver();
        // Streams that could be opened are handed over to the copy task
        final List<Pair<InputStream, String>> sourceStreams = new ArrayList<>();
        for (Uri uri : uris) {
            InputStream in = null;
            try {
                in = resolver.openInputStream(uri);
                String type = resolver.getType(uri);
                // A URI that opens but reports an empty or null type is left out of the list.
                if (in != null && !TextUtils.isEmpty(type)) {
                    sourceStreams.add(new Pair<>(in, type));
                }
            } catch (Exception e) {
                // A failure on one URI drops only that URI: its stream, if already opened, is
                // closed and the loop moves on to the next.
                LogUtils.logError("PhotoPickerHelper", e);
                FileUtils.closeQuietly(in);
            }
        }

        // Example: of three URIs, if one throws, the remaining two still go to the task; the
        // cancel path runs only when all three fail.
        if (sourceStreams.isEmpty()) {
            LogUtils.logPrint("PhotoPickerHelper", "copyToInternalStorage can not open any input stream");
            wrappedListener.onCancel();
            return;
        }

        // From here the list of open streams belongs to the queued task; this method does not
        // touch it again.
        TaskManager.getInstance().addTask(new BatteryOptimizeListener(wrappedListener, sourceStreams));
    }

    public static LocalMedia buildLocalMedia(String absolutePath) {
        Context context = AppApplication.getAvalibleContext();
        LocalMedia localMedia = LocalMedia.generateLocalMedia(context, absolutePath);
        if (SdkVersionUtils.isQ() && !PictureMimeType.isContent(absolutePath)) {
            localMedia.setSandboxPath(absolutePath);
        } else {
            localMedia.setSandboxPath(null);
        }
        if (PictureMimeType.isHasImage(localMedia.getMimeType())) {
            com.luck.picture.lib.utils.BitmapUtils.rotateImage(context, absolutePath);
        }
        return localMedia;
    }

    /**
     * Assembles the single look used by every PictureSelector screen in this class. It sets
     * numbered selection, a gallery strip in preview, white send and select labels on a black
     * grid, a title bar without a cancel button, and a half-grey preview bar. Text sizes are
     * passed as plain numbers, while the two dimension values go through DensityUtil, so they
     * scale with the given context's density.
     */
    public static PictureSelectorStyle createSelectorStyle(Context context) {
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_53575e));
        selectMainStyle.setSelectNormalText(R.string.ps_send);
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        // 52 dp converted to pixels, for example about 104 px on a screen with density 2.0.
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(context, 52f));
        selectMainStyle.setPreviewSelectText(R.string.ps_select);
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(context, 6f));
        selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        selectMainStyle.setSelectText(R.string.ps_send_num);
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_black));
        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);


        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);

        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(context, R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(R.string.ps_preview);
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(context, R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(R.string.ps_preview_num);
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(context, R.color.ps_color_white));

        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(selectMainStyle);
        return selectorStyle;
    }

    public static void pickVisualMedia(final FragmentActivity activity,
                                        final int maxPickSize,
                                        boolean shouldCrop, final int ratioX, final int ratioY,
                                        final OnPhotoPickerCompleteListener<LocalMedia> listena) {
        final BaseActivity baseActivity = (BaseActivity) activity;
        if (maxPickSize > 1) {
            // The multi-select contract needs a limit above 1, which the branch check guarantees;
            // for example, 9 lets the user choose up to nine images.
            final ActivityResultContracts.PickMultipleVisualMedia multiPicker = new ActivityResultContracts.PickMultipleVisualMedia(maxPickSize);
            final PhotoPickerHelper.OnPhotoPickerCompleteListener<LocalMedia> listener = listena;
            final boolean crop = shouldCrop;
            baseActivity.addActivityResultListener(new OnActivityResultListener() {
                @Override
                public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Any other request code is left unclaimed by returning false, so unrelated
                    // results are not consumed here.
                    if (131 != requestCode) {
                        return false;
                    }
                    List<Uri> uris = multiPicker.parseResult(resultCode, data);
                    // A cancelled or empty pick parses to an empty list, which leads to onCancel
                    // instead of the copy step.
                    if (!uris.isEmpty()) {
                        LogUtils.logPrint("PhotoPickerHelper", "pickMultipleVisualMedia selected: " + uris.size());
                        PhotoPickerHelper.copyToInternalStorage(baseActivity, uris, crop, ratioX, ratioY, listener);
                    } else {
                        LogUtils.logPrint("PhotoPickerHelper", "pickMultipleVisualMedia No media selected");
                        listener.onCancel();
                    }
                    // Request 131 is claimed whether or not anything was chosen.
                    return true;
                }
            });
            // The listener above is already registered when this launch happens.
            baseActivity.startActivityForResult(multiPicker.createIntent(activity, new PickVisualMediaRequest.Builder().setMediaType(new ActivityResultContracts.PickVisualMedia.SingleMimeType("image/*")).build()), 131);
            // Returns so that the single-select setup below is not also registered and launched.
            return;
        }
        final ActivityResultContracts.PickVisualMedia singlePicker = new ActivityResultContracts.PickVisualMedia();
        final OnPhotoPickerCompleteListener<LocalMedia> listener2 = listena;
        final boolean crop2 = shouldCrop;
        baseActivity.addActivityResultListener(new OnActivityResultListener() {
            @Override
            public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (131 != requestCode) {
                    return false;
                }
                Uri uri = singlePicker.parseResult(resultCode, data);
                // parseResult gives null when the user backs out or no URI comes back, and that
                // leads to onCancel.
                if (uri != null) {
                    LogUtils.logPrint("PhotoPickerHelper", "pickSingleVisualMedia selected: 1");
                    // Wrapped in a one-element list so that single and multiple picks share the
                    // same copy path.
                    List uris2 = new ArrayList(1);
                    uris2.add(uri);
                    PhotoPickerHelper.copyToInternalStorage(baseActivity, uris2, crop2, ratioX, ratioY, listener2);
                } else {
                    LogUtils.logPrint("PhotoPickerHelper", "pickSingleVisualMedia No media selected");
                    listener2.onCancel();
                }
                return true;
            }
        });
        // Uses the same request code 131 that the listener above filters on.
        baseActivity.startActivityForResult(singlePicker.createIntent(activity, new PickVisualMediaRequest.Builder().setMediaType(new ActivityResultContracts.PickVisualMedia.SingleMimeType("image/*")).build()), 131);
    }

    /**
     * On Android 13 and later, uses the platform picker with crop off and zero ratios. Below that
     * level, opens PictureSelector listing only JPEG and PNG, with Glide thumbnails and up to
     * maxSize selections.
     */
    public static void pickImages(FragmentActivity activity, int maxSize, OnPhotoPickerCompleteListener<LocalMedia> listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickVisualMedia(activity, maxSize, false, 0, 0, listener);
            return;
        }

        // fallback
        PictureSelectorStyle selectorStyle = createSelectorStyle(activity);
        final PictureSelector pictureSelector = PictureSelector.create(activity);
        PictureSelectionModel selectionModel = new PictureSelectionModel(pictureSelector, com.luck.picture.lib.config.SelectMimeType.ofImage());
        selectionModel.setQueryOnlyMimeType("image/jpeg", "image/png");

        // overwrite some config
        // Uses maxSize unless the selection mode is already single.
        selectionModel.setMaxSelectNum(maxSize);
        selectionModel.setSelectorUIStyle(selectorStyle);
        selectionModel.setImageEngine(new GlideImageEngine());

        // show
        selectionModel.forResult(listener);
    }

    /**
     * Picks one image with a 1:1 ratio. On Android 13 and later, the platform picker runs with
     * crop on and ratio 1:1, which PickedImageHandler receives. Below that level, PictureSelector
     * runs with one selection and a CropEngine, so cropping goes through uCrop.
     */
    public static void pickCroppedImage(FragmentActivity activity, OnPhotoPickerCompleteListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pickVisualMedia(activity, 1, true, 1, 1, listener);
            return;
        }

        // fallback
        PictureSelectorStyle selectorStyle = createSelectorStyle(activity);
        final PictureSelector pictureSelector = PictureSelector.create(activity);
        PictureSelectionModel selectionModel = new PictureSelectionModel(pictureSelector, com.luck.picture.lib.config.SelectMimeType.ofImage());
        selectionModel.setQueryOnlyMimeType("image/jpeg", "image/png");

        // overwrite some config
        selectionModel.setMaxSelectNum(1);
        selectionModel.setSelectorUIStyle(selectorStyle);
        selectionModel.setImageEngine(new GlideImageEngine());

        // Equal X and Y values give a square crop frame.
        float ratio = 1.f;
        selectionModel.setCropEngine(new CropEngine(selectorStyle, ratio, ratio));

        // show
        selectionModel.forResult(listener);
    }

    /**
     * Opens the camera through PictureSelector on every platform level, with no version check, and
     * passes the shot through a square CropEngine before the listener gets it.
     */
    public static void takePhotoCropped(FragmentActivity activity, OnPhotoPickerCompleteListener listener) {
        PictureSelectorStyle selectorStyle = createSelectorStyle(activity);
        final PictureSelector pictureSelector = PictureSelector.create(activity);
        PictureSelectionCameraModel cameraModel = new PictureSelectionCameraModel(pictureSelector, com.luck.picture.lib.config.SelectMimeType.ofImage());

        float ratio = 1.f;
        cameraModel.setCropEngine(new CropEngine(selectorStyle, ratio, ratio));

        cameraModel.forResult(listener);
    }

    /**
     * Loads every picker image with Glide. Each load first checks the context with
     * assertValidRequest and returns without starting anything when that check fails.
     */
    public static final class GlideImageEngine implements ImageEngine {
        @Override
        public void loadGridImage(Context context, String absolutePath, ImageView imageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) {
                return;
            }
            // Grid cells are decoded at 200x200 and center-cropped, with a placeholder shown while
            // loading.
            Glide.with(context).load(absolutePath).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String absolutePath, int maxWidth, int maxHeight) {
            if (!ActivityCompatHelper.assertValidRequest(context)) {
                return;
            }
            // The image is decoded at no more than the width and height the caller allows.
            Glide.with(context).load(absolutePath).override(maxWidth, maxHeight).into(imageView);
        }

        @Override
        public void loadImage(Context context, String absolutePath, ImageView imageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) {
                return;
            }
            Glide.with(context).load(absolutePath).into(imageView);
        }

        @Override
        public void loadAlbumCover(Context context, String absolutePath, ImageView imageView) {
            // Album covers reuse the grid-thumbnail settings, so they are also 200x200 and
            // center-cropped.
            loadGridImage(context, absolutePath, imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            if (ActivityCompatHelper.assertValidRequest(context)) {
                Glide.with(context).pauseRequests();
            }
        }

        @Override
        public void resumeRequests(Context context) {
            if (ActivityCompatHelper.assertValidRequest(context)) {
                Glide.with(context).resumeRequests();
            }
        }
    }

    /**
     * Crop hook given to PictureSelector. It keeps the selector style and the aspect ratio, and
     * turns each crop request into a uCrop launch started from the calling fragment.
     */
    public static final class CropEngine implements CropFileEngine {
        public final PictureSelectorStyle style;
        public final float aspectRatioX;
        public final float aspectRatioY;

        public CropEngine(PictureSelectorStyle style, float aspectRatioX, float aspectRatioY) {
            this.style = style;
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
        }

        @Override
        public void onStartCrop(androidx.fragment.app.Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
            // The request code from the library is passed on, so the crop result comes back to
            // that same fragment.
            buildUCrop(fragment.requireContext(), srcUri, destinationUri, dataSource).start(fragment.requireActivity(), fragment, requestCode);
        }

        /**
         * Fills uCrop options through raw bundle keys: a fixed-ratio crop with frame and grid,
         * hidden bottom controls, zoom up to 100x, GIF and WebP listed as skip types, and grey
         * bars with white widgets. One source uses the single-image factory and several use the
         * multi-image one. An empty list throws IllegalArgumentException, but only after all
         * options have been filled.
         */
        public final UCrop buildUCrop(Context context, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource) {
            UCrop.Options options = new UCrop.Options();
            Bundle bundle = options.getOptionBundle();
            bundle.putBoolean("com.yalantis.ucrop.HideBottomControls", true);
            bundle.putBoolean("com.yalantis.ucrop.FreeStyleCrop", false);
            bundle.putBoolean("com.yalantis.ucrop.ShowCropFrame", true);
            bundle.putBoolean("com.yalantis.ucrop.ShowCropGrid", true);
            bundle.putFloat("com.yalantis.ucrop.AspectRatioX", this.aspectRatioX);
            bundle.putFloat("com.yalantis.ucrop.AspectRatioY", this.aspectRatioY);
            // With more than one source, output goes to the avatar cache directory under the name
            // temp1.jpg; a single source keeps destinationUri as its target.
            if (dataSource.size() > 1) {
                bundle.putString("com.yalantis.ucrop.CropOutputDir", AppCacheDir.getAvatarDir());
                bundle.putString("com.yalantis.ucrop.CropOutputFileName", "temp1.jpg");
            }
            bundle.putBoolean("com.yalantis.ucrop.DragSmoothToCenter", false);
            bundle.putStringArrayList("com.yalantis.ucrop.SkipCropMimeType", new ArrayList<String>(Arrays.asList("image/gif", "image/webp")));
            bundle.putBoolean("com.yalantis.ucrop.ForbidCropGifWebp", true);
            bundle.putBoolean("com.yalantis.ucrop.ForbidSkipCrop", true);
            bundle.putFloat("com.yalantis.ucrop.MaxScaleMultiplier", 100.0f);
            style.getSelectMainStyle().getClass();
            bundle.putInt("com.yalantis.ucrop.StatusBarColor", ContextCompat.getColor(context, R.color.ps_color_grey));
            bundle.putInt("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(context, R.color.ps_color_grey));
            bundle.putInt("com.yalantis.ucrop.UcropToolbarWidgetColor", ContextCompat.getColor(context, R.color.ps_color_white));
            if (dataSource.size() > 0) {
                UCrop crop = dataSource.size() == 1 ? UCrop.of(srcUri, destinationUri) : UCrop.of(srcUri, destinationUri, dataSource);
                crop.withOptions(options);
                // A new CropImageEngine is attached to every request that is built.
                CropImageEngine cropImageEngine = new CropImageEngine();
                crop.setImageEngine(cropImageEngine);
                return crop;
            }
            throw new IllegalArgumentException("Missing required parameters, count cannot be less than 1");
        }
    }
}
