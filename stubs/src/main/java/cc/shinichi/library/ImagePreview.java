// Stand-in for the BigImageViewPager library's ImagePreview: shows a list of images full screen in a Dialog, paged, loaded with Glide.
package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePreview {
    private static final ImagePreview INSTANCE = new ImagePreview();
    private WeakReference<Context> context = new WeakReference<>(null);
    private List<String> imageList = new ArrayList<>();
    private int index;
    private boolean showCloseButton, showDownButton = true;

    public static ImagePreview getInstance() { return INSTANCE; }

    public ImagePreview setContext(Context context) { this.context = new WeakReference<>(context); return this; }

    public ImagePreview setIndex(int index) { this.index = index; return this; }

    public ImagePreview setShowCloseButton(boolean show) { showCloseButton = show; return this; }

    /**
     * start never reads showDownButton, so this stub shows no download button, unlike the library,
     * whose preview offers one to save the image when the flag is on.
     */
    public ImagePreview setShowDownButton(boolean show) { showDownButton = show; return this; }

    public ImagePreview setImageList(List<String> imageList) { this.imageList = new ArrayList<>(imageList); return this; }

    /**
     * Shows a full-screen Dialog over the caller, unlike the library, which starts its own preview
     * activity for the images.
     */
    public void start() {
        final Context ctx = context.get();
        if (ctx == null || imageList.isEmpty()) return;
        final List<String> images = imageList;
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(ctx);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(ctx);
        pager.setId(View.generateViewId());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return images.size(); }

            @Override
            public boolean isViewFromObject(View view, Object object) { return view == object; }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView iv = new ImageView(ctx);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                parent.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(ctx).load(images.get(position)).into(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) { parent.removeView((View) object); }
        });
        pager.setCurrentItem(Math.max(0, Math.min(index, images.size() - 1)), false);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        if (showCloseButton) {
            TextView close = new TextView(ctx);
            close.setText("\u2715");
            close.setTextColor(Color.WHITE);
            close.setTextSize(24);
            int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
            close.setPadding(pad, pad, pad, pad);
            close.setContentDescription("close");
            close.setOnClickListener(v -> dialog.dismiss());
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        dialog.setContentView(root);
        dialog.show();
    }
}
