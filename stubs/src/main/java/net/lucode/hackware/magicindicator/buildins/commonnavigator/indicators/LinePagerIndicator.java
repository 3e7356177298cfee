// Stand-in for MagicIndicator's LinePagerIndicator: a rounded line under the selected title that follows the pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<View> titles = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE, position;
    private float xOffset, roundRadius, offset, lineHeight;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() { return mode; }

    public void setMode(int mode) { this.mode = mode; invalidate(); }

    public float getXOffset() { return xOffset; }

    public void setXOffset(float xOffset) { this.xOffset = xOffset; invalidate(); }

    public float getRoundRadius() { return roundRadius; }

    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; invalidate(); }

    public void setColors(Integer... colors) { this.colors = Arrays.asList(colors); invalidate(); }

    @Override
    public void onTitleViews(List<View> titleViews) { titles = titleViews; invalidate(); }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) { onPageScrolled(position, 0, 0); }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * In wrap-content mode this stub measures a TextView's own text instead of the library's
     * title-reported content bounds, and it has no fixed-width mode.
     */
    private float[] span(int i) {
        View v = titles.get(Math.max(0, Math.min(i, titles.size() - 1)));
        float l = v.getLeft(), r = v.getRight();
        if (mode == MODE_WRAP_CONTENT) {
            float w = v instanceof TextView ? ((TextView) v).getPaint().measureText(((TextView) v).getText().toString())
                    : r - l - v.getPaddingLeft() - v.getPaddingRight();
            float c = (l + r) / 2;
            return new float[]{c - w / 2, c + w / 2};
        }
        return new float[]{l + xOffset, r - xOffset};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.isEmpty()) return;
        float[] a = span(position), b = span(position + 1);
        line.set(a[0] + (b[0] - a[0]) * offset, getHeight() - lineHeight, a[1] + (b[1] - a[1]) * offset, getHeight());
        // The color jumps past the halfway point, where the library blends the two colors by the
        // scroll fraction.
        int ci = offset < 0.5f ? position : position + 1;
        paint.setColor(colors.isEmpty() ? 0xFF000000 : colors.get(ci % colors.size()));
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
