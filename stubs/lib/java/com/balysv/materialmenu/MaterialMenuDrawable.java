// Stand-in for the material-menu library's MaterialMenuDrawable, which no registry here serves.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws three lines (burger), a left arrow or an X in the middle of its bounds. It does not
 * animate: during a transformation it shows whichever end state is nearer.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    public enum Stroke {
        THIN(2);

        private final int dip;

        Stroke(int dip) {
            this.dip = dip;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dip * context.getResources().getDisplayMetrics().density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    /**
     * For BURGER_ARROW the offset runs from 0 (burger) to 1 (arrow) and on to 2 (burger again).
     */
    public void setTransformationOffset(AnimationState animationState, float offset) {
        // The library's drawable draws the in-between shapes as the offset moves; this stub snaps
        // to the nearer end state instead, so 0.4 and 1.6 show the burger and 0.5 to 1.5 show the
        // arrow.
        float towardsArrow = offset <= 1 ? offset : 2 - offset;
        setIconState(towardsArrow >= 0.5f ? IconState.ARROW : IconState.BURGER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        switch (iconState) {
            case BURGER:
                canvas.drawLine(cx - half, cy - half * 2 / 3, cx + half, cy - half * 2 / 3, paint);
                canvas.drawLine(cx - half, cy, cx + half, cy, paint);
                canvas.drawLine(cx - half, cy + half * 2 / 3, cx + half, cy + half * 2 / 3, paint);
                break;
            case ARROW:
                canvas.drawLine(cx - half, cy, cx + half, cy, paint);
                canvas.drawLine(cx - half, cy, cx, cy - half, paint);
                canvas.drawLine(cx - half, cy, cx, cy + half, paint);
                break;
            case X:
                canvas.drawLine(cx - half, cy - half, cx + half, cy + half, paint);
                canvas.drawLine(cx - half, cy + half, cx + half, cy - half, paint);
                break;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
