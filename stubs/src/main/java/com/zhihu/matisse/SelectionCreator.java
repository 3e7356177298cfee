// Stand-in for Matisse's SelectionCreator: collects the picking options and opens the platform's image picker for a result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import java.util.Set;

public class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> mimeTypes;
    private boolean capture, countable, showPreview = true;
    private CaptureStrategy captureStrategy;
    private int maxSelectable = 1, gridExpectedSize, orientation;
    private float thumbnailScale = 0.5f;
    private ImageEngine imageEngine;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator capture(boolean enable) { capture = enable; return this; }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) { captureStrategy = strategy; return this; }

    public SelectionCreator countable(boolean countable) { this.countable = countable; return this; }

    public SelectionCreator maxSelectable(int max) { maxSelectable = max; return this; }

    public SelectionCreator gridExpectedSize(int size) { gridExpectedSize = size; return this; }

    public SelectionCreator restrictOrientation(int orientation) { this.orientation = orientation; return this; }

    public SelectionCreator thumbnailScale(float scale) { thumbnailScale = scale; return this; }

    public SelectionCreator imageEngine(ImageEngine engine) { imageEngine = engine; return this; }

    public SelectionCreator showPreview(boolean show) { showPreview = show; return this; }

    /**
     * Unlike Matisse, which opens its own picker activity, this stub starts ACTION_GET_CONTENT and
     * ignores every option but maxSelectable, which only turns on multiple selection when above 1
     * and sets no upper limit.
     */
    public void forResult(int requestCode) {
        String[] mimes = new String[mimeTypes.size()];
        boolean images = true;
        int i = 0;
        for (MimeType t : mimeTypes) {
            mimes[i++] = t.mimeType;
            images &= t.mimeType.startsWith("image/");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(mimes.length == 1 ? mimes[0] : images ? "image/*" : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        if (maxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }
}
