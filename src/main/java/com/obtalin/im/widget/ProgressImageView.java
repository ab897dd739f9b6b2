/*
 * Shows a chat image inside the bubble outline, sizing itself from a ChatInfo and loading the
 * picture with Glide. It overlays upload progress, or a spinning placeholder during a download.
 * setActivity must come before setChatInfo, which stores the ChatInfo as the view's tag for
 * onClick to read back. Tapping a type 16 message whose download failed queues the download
 * through DownloadQueueHelper and, on completion, updates the matching entry in the externally set
 * messages list. Tapping a type 17 or downloaded message opens PhotoBrowseActivity over all image
 * messages. Detaching drops the activity reference.
 */
package com.obtalin.im.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obtalin.AppCacheDir;
import com.obtalin.R;
import com.obtalin.im.PhotoBrowseActivity;
import com.obtalin.im.model.ChatInfo;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.DownloadQueueHelper;
import com.obtalin.im.utils.DownloadQueueTask;
import com.obtalin.util.EasyDownloader;
import com.obtalin.util.StringBuilderHelper;
import com.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressImageView extends BubbleImageView implements View.OnClickListener {
    public Paint progressPaint;
    public Paint textPaint;
    public int defaultWidth;
    public int defaultHeight;
    public Rect textBounds;
    public BitmapFactory.Options decodeOptions;
    public int progress;
    public int uploadState;
    /**
     * Text size of the progress label, converted to pixels in initViews.
     */
    public final int textSizeSp = 13;
    public FragmentActivity activity;
    /**
     * Raw list of chat messages set from outside; every element is cast to ChatInfo when scanned.
     */
    public ArrayList messages;
    public ChatInfo chatInfo;
    public Bitmap placeholderBitmap;
    /**
     * Degrees of the download spinner, advanced by 3 per frame and wrapped back to 0 at 360, so
     * one turn takes 120 frames.
     */
    public int rotationAngle;

    public ProgressImageView(Context context) {
        super(context);
        initViews();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setProgressAndState(int progress, int state) {
        this.progress = progress;
        this.uploadState = state;
        this.invalidate();
    }

    public final void initViews() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, this.getResources().getDisplayMetrics());
        textPaint.setTextSize((float)textSize);
        textPaint.setColor(Color.WHITE);
        setWillNotDraw(false);
        // Caps the width at densityDpi × 50 pixels, e.g. 480 × 50 = 24000.
        this.setMaxWidth(this.getResources().getDisplayMetrics().densityDpi * 50);
        textBounds = new Rect();
        // Taps on the view go to onClick below.
        this.setOnClickListener(this);
        placeholderBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.euc);
        // Fallback size for http images and for local images whose dimensions are unknown or
        // unusable; the default is square.
        this.defaultWidth = this.getContext().getResources().getDimensionPixelSize(R.dimen.im_photo_size);
        this.defaultHeight = this.defaultWidth;
    }

    @Override
    public final void drawOverlay(Canvas canvas, Path path, int arrowWidth) {
        // Type 17 draws a dark veil and a percent label while uploading. In every other state both
        // are drawn fully transparent.
        if(chatInfo.type == 17) {
            if(uploadState == ChatInfo.UPLOAD_ING) {
                progressPaint.setColor(Color.argb(160, 0, 0, 0));
                textPaint.setColor(Color.WHITE);
            } else {
                progressPaint.setColor(Color.TRANSPARENT);
                textPaint.setColor(Color.TRANSPARENT);
            }

            canvas.drawPath(path, progressPaint);
            String drawText = StringBuilderHelper.appendValueAndSuffix(new StringBuilder(), "%", progress);
            textPaint.getTextBounds(drawText, 0, drawText.length(), textBounds);
            // Centers the label in a span of the width minus arrowWidth; e.g. width 300,
            // arrowWidth 20 and text width 40 give x = 120. y puts the baseline half the text
            // height below the middle.
            int x = (this.getWidth() - arrowWidth - textBounds.width()) / 2;
            int y = (this.getHeight() + textBounds.height()) / 2;
            canvas.drawText(drawText, x, y, textPaint);
        } else if(chatInfo.type == 16 && chatInfo.downloadState == ChatInfo.DOWNLOAD_ING) {
            Matrix matrix = new Matrix();
            if (rotationAngle >= 360) {
                rotationAngle = 0;
            }

            matrix.setRotate(rotationAngle, (float) placeholderBitmap.getWidth() / 2, (float) placeholderBitmap.getHeight() / 2);
            rotationAngle += 3;
            // A fresh rotated copy of the placeholder is made each frame and centered in the span
            // from arrowWidth to the view width.
            Bitmap rotated = Bitmap.createBitmap(placeholderBitmap.getWidth(), placeholderBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            (new Canvas(rotated)).drawBitmap(placeholderBitmap, matrix, null);
            canvas.drawBitmap(rotated, (this.getWidth() + arrowWidth - placeholderBitmap.getWidth()) / 2, (this.getHeight() - placeholderBitmap.getHeight()) / 2, null);
            // Requesting another draw keeps the spinner turning for as long as the state stays
            // DOWNLOAD_ING.
            this.invalidate();
        }
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing, not even storing info, until setActivity has supplied an activity. Remote
     * content gets the default square size, and local content gets a size derived from its pixel
     * dimensions.
     */
    public final void setChatInfo(ChatInfo info) {
        if (activity == null) {
            return;
        }
        chatInfo = info;
        RelativeLayout.LayoutParams layoutParams = getMyLayoutParams();

        if (info.content != null && info.content.length() != 0) {
            if (info.content.toLowerCase().startsWith("http")) {
                layoutParams.width = this.defaultWidth;
                layoutParams.height = this.defaultHeight;
                this.setLayoutParams(layoutParams);
                log("Http Photo Size :  w: " + layoutParams.width + "  h: " + layoutParams.height);
                RequestBuilder<Drawable> builder = Glide.with(activity)
                        .load(info.content)
                        .placeholder(R.drawable.im_image_default)
                        .error(R.drawable.aio_image_fail_round);
                builder.dontAnimate().into(this);
            } else {
                // Missing dimensions are read from the file header alone, without decoding pixels,
                // and cached in the ChatInfo; an unreadable file yields -1 for both.
                if (this.chatInfo.imgWidth <= 0 || this.chatInfo.imgHeight <= 0) {
                    if (this.decodeOptions == null) {
                        this.decodeOptions = new BitmapFactory.Options();
                    }

                    this.decodeOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(this.chatInfo.content, this.decodeOptions);
                    this.chatInfo.imgWidth = this.decodeOptions.outWidth;
                    this.chatInfo.imgHeight = this.decodeOptions.outHeight;
                }

                // Example with a default of 200: an 800×600 image gives a ratio of 1.33, so 200 ×
                // 150; a 600×800 one gives 0.75, so 150 × 200. For -1 × -1 the ratio is 1, keeping
                // 200 × 200.
                float aspectRatio = this.chatInfo.imgWidth / (this.chatInfo.imgHeight * 1.0F);
                if (this.chatInfo.imgWidth > this.chatInfo.imgHeight) {
                    layoutParams.width = this.defaultWidth;
                    layoutParams.height = this.defaultHeight;
                    if (aspectRatio > 0.0F) {
                        layoutParams.height = (int) (layoutParams.width / aspectRatio);
                    }
                } else {
                    layoutParams.width = this.defaultWidth;
                    layoutParams.height = this.defaultHeight;
                    if (aspectRatio > 0.0F) {
                        layoutParams.width = (int) (layoutParams.height * aspectRatio);
                    }
                }

                // Catches degenerate ratios; e.g. 5 × 0 gives an infinite ratio and a height of 0,
                // which is reset to the default here.
                if (layoutParams.width <= 0 || layoutParams.height <= 0) {
                    layoutParams.width = this.defaultWidth;
                    layoutParams.height = this.defaultHeight;
                }

                this.setLayoutParams(layoutParams);
                log("Path Photo Size :  w: " + layoutParams.width + "  h: " + layoutParams.height);
                if (layoutParams.width > 0 && layoutParams.height > 0) {
                    // Glide decodes the file down to the computed layout size.
                    File photoFile = getPhotoFile(info);
                    Glide.with(activity)
                            .load(photoFile)
                            .override(layoutParams.width, layoutParams.height)
                            .error(R.drawable.define_background_1)
                            .dontAnimate()
                            .into(this);
                }
            }
        }

        // Copied even when content is empty, so the overlay always reflects this message.
        this.uploadState = info.uploadState;
        this.progress = info.progress;
        this.setTag(R.id.tv_time, info);
        this.invalidate();
    }

    /**
     * Reuses the current params, which must be RelativeLayout params, or starts new wrap-content
     * ones.
     */
    private RelativeLayout.LayoutParams getMyLayoutParams() {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();
        return param == null ? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : param;
    }

    @Override
    public final void onClick(View v) {
        // The ChatInfo stored by setChatInfo on the tapped view.
        chatInfo = (ChatInfo) v.getTag(R.id.tv_time);
        log("DownloadState : " + chatInfo.downloadState + "  Type : " + chatInfo.type);
        if (chatInfo.type == 16 && chatInfo.downloadState == ChatInfo.DOWNLOAD_FAITURE) {
            // Set before queuing so the spinner shows right away. The state then no longer matches
            // DOWNLOAD_FAITURE, so further taps do not queue the download again.
            chatInfo.downloadState = ChatInfo.DOWNLOAD_ING;
            invalidate();
            String url = chatInfo.content;
            String filePath = AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".chat_pictures");
            String fileName;
            String fileFullPath;
            // The local name is the last URL path segment; e.g. a URL ending in /b.jpg gives
            // b.jpg. With no slash, or with a trailing slash, the whole URL is used.
            if (!TextUtils.isEmpty(url)) {
                int fileNameIndex = url.lastIndexOf("/");
                if (fileNameIndex != -1) {
                    fileName = url.substring(fileNameIndex + 1, url.length());
                } else {
                    fileName = null;
                }

                if (TextUtils.isEmpty(fileName)) {
                    fileFullPath = url;
                } else {
                    fileFullPath = fileName;
                }
            } else {
                fileFullPath = url;
            }

            fileFullPath = filePath + fileFullPath;
            // Stops when the combined path equals the URL, as with an empty directory string and a
            // URL without a file name.
            if (fileFullPath.equals(url)) {
                return;
            }

            final File file = new File(fileFullPath);
            // Canonical-path check that keeps names such as "../x" from placing the file outside
            // the download directory.
            if (!isInsideDir(filePath, file)) {
                return;
            }
            // Failure to create the file is only printed; the code still goes on to queue the
            // download.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException exc) {
                    exc.printStackTrace();
                }
            }

            if (DownloadQueueHelper.instance == null) {
                DownloadQueueHelper.instance = new DownloadQueueHelper();
            }

            EasyDownloader.OnEasyDownloadListener listener = new EasyDownloader.OnEasyDownloadListener() {
                @Override
                public final void onError(int i, String s, Exception e) {
                    ProgressImageView.log("Download Faiture");
                    // Sets downloadState 2 on the message whose content equals the reported
                    // string, leaving its content unchanged.
                    ProgressImageView.updateMessageState(ProgressImageView.this, s, null, 2);
                    ProgressImageView.this.invalidate();
                }

                @Override
                public final void onSuccess(String resPath) {
                    ProgressImageView.log("Download SuccessFul");
                    String path = file.getPath();
                    // Sets state 3, swaps the message content for the local file path, saves it,
                    // and rebinds the view if an activity is still set.
                    ChatInfo info = ProgressImageView.updateMessageState(ProgressImageView.this, resPath, path, 3);
                    if (info != null) {
                        ChatMsgHelper.saveMessage(info);
                        if (ProgressImageView.this.activity != null) {
                            ProgressImageView.this.setChatInfo(info);
                            ProgressImageView.this.invalidate();
                        }
                    }
                }
            };
            DownloadQueueTask task = DownloadQueueHelper.downloadTask;
            // With no task, nothing is queued and the message stays in DOWNLOAD_ING.
            if (task != null) {
                task.enqueue(url, file, listener);
            }
        } else if (chatInfo.type == 17 || chatInfo.downloadState == ChatInfo.DOWNLOAD_SUCCESS) {
            List<ChatInfo> imageInfos = getImageInfos();
            if (imageInfos != null && imageInfos.size() != 0) {
                int index = -1;
                int i = 0;

                for(int size = imageInfos.size(); i < size; ++i) {
                    // The tapped message's position within the filtered image list, not within
                    // messages.
                    if (imageInfos.get(i).msgId == chatInfo.msgId) {
                        index = i;
                        break;
                    }
                }

                if (index == -1) {
                    return;
                }

                Context context = v.getContext();
                Intent intent = new Intent(context, PhotoBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("Position", index);
                // getImageInfos returns an ArrayList, so the Serializable cast holds.
                bundle.putSerializable("Data", (Serializable) imageInfos);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links. Comparing against the base plus a separator
     * keeps a sibling such as /x/pics2 from matching /x/pics. A null dir is taken as the current
     * directory, and a path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collects type 16 and 17 messages with non-empty content, in list order; returns null for a
     * null or empty list.
     */
    private List<ChatInfo> getImageInfos() {
        if (messages != null && messages.size() != 0) {
            List<ChatInfo> infos = new ArrayList<>();

            for (Object object : this.messages) {
                ChatInfo info = (ChatInfo) object;

                if (info.type == 17 || info.type == 16) {
                    if (!TextUtils.isEmpty(info.content)) {
                        if (!info.content.toLowerCase().startsWith("http")) {
                            // Rewrites content in place, so the shared messages list also ends up
                            // holding absolute local paths.
                            info.content = getPhotoFile(info).getAbsolutePath();
                        }

                        infos.add(info);
                    }
                }
            }

            return infos;
        } else {
            return null;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Later setChatInfo calls, including the one from a finishing download, do nothing until
        // setActivity is called again.
        activity = null;
    }

    public static void log(String msg) {
        LogUtils.logPrint("ProgressImageView", msg);
    }

    /**
     * Maps a stored path from the chat_image folder to .chat_pictures, e.g. ".../chat_image/a.jpg"
     * becomes ".../.chat_pictures/a.jpg". If that file is missing on Android 10 or later, the name
     * after .chat_pictures is looked up under the directory AppCacheDir.ensureSubDir gives
     * instead. Otherwise the possibly missing file is returned as is.
     */
    public static File getPhotoFile(ChatInfo info) {
        String absolutePath = info.content.replace("chat_image", ".chat_pictures");
        File imageFile = new File(absolutePath);
        if(!imageFile.exists()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int imageDirIndex = absolutePath.indexOf(".chat_pictures");
                if(imageDirIndex != -1) {
                    // skip the directory name and the separator after it
                    String fileName = absolutePath.substring(imageDirIndex + ".chat_pictures".length() + 1);
                    String imagePath = AppCacheDir.ensureSubDir(AppCacheDir.externalFilesDir, ".chat_pictures");
                    imagePath = imagePath + fileName;
                    imageFile = new File(imagePath);
                }
            }
        }

        return imageFile;
    }

    /**
     * Updates only the first message whose content equals url and returns it; a non-empty filePath
     * also replaces that message's content. Returns null when messages is null or nothing matches.
     */
    public static ChatInfo updateMessageState(ProgressImageView view, String url, String filePath, int newState) {
        ArrayList messages = view.messages;
        int size = messages == null ? 0 : messages.size();

        for (int i = 0; i < size; ++i) {
            ChatInfo info = (ChatInfo) view.messages.get(i);
            if (info.content.equals(url)) {
                info.downloadState = newState;
                if (!TextUtils.isEmpty(filePath)) {
                    info.content = filePath;
                }

                return info;
            }
        }

        return null;
    }
}
