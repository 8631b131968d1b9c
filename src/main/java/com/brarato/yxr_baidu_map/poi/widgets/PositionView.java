/*
 * Draws a location marker with three circles centred at (40, 40) in pixels: a translucent halo of
 * radius 40, a white ring of radius 20 and a solid dot of radius 14. The halo and the dot share
 * one colour. setBgColor replaces that colour by rebuilding the paints and requesting a redraw.
 * onMeasure sizes any wrap_content side to 80 px so the whole halo fits.
 */
package com.brarato.yxr_baidu_map.poi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class PositionView extends View {
    private Paint dotPaint = new Paint();
    private Paint ringPaint = new Paint();
    private Paint haloPaint = new Paint();
    /**
     * Parsed with Color.parseColor, so it must be a form that method accepts, such as #RRGGBB; any
     * other string throws IllegalArgumentException.
     */
    private String colorValue = "#FF553F";

    public PositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Both arguments must be non-null; a null attrs throws here.
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        this.initPaints();
    }

    private void initPaints() {
        this.dotPaint.setAntiAlias(true);
        this.dotPaint.setColor(Color.parseColor(this.colorValue));
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setColor(Color.WHITE);
        // setColor also sets alpha, so setAlpha must come after it or the halo would be drawn
        // opaque.
        this.haloPaint.setColor(Color.parseColor(this.colorValue));
        // Alpha 51 of 255 is about 20% opacity.
        this.haloPaint.setAlpha(51);
        this.haloPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are fixed pixels, independent of the measured view size.
        if(canvas != null) {
            // Drawn largest first, so the ring and the dot are painted over the halo.
            canvas.drawCircle(40.0F, 40.0F, 40.0F, this.haloPaint);
            canvas.drawCircle(40.0F, 40.0F, 20.0F, this.ringPaint);
            canvas.drawCircle(40.0F, 40.0F, 14.0F, this.dotPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewWidth = 0;
        MeasureSpec.getMode(heightMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int viewHeight = 0;
        // A WRAP_CONTENT side becomes 80 px, the halo's diameter. If neither side
        // wraps, the size from super.onMeasure stands.
        if (this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewWidth = 80;
            viewHeight = 80;
            this.setMeasuredDimension(viewWidth, viewHeight);
        } else if (this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewWidth = 80;
            viewHeight = specHeight;
            this.setMeasuredDimension(viewWidth, viewHeight);
        } else if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            viewWidth = specWidth;
            viewHeight = 80;
            this.setMeasuredDimension(viewWidth, viewHeight);
        }

    }

    public final void setBgColor(String color) {
        Intrinsics.checkParameterIsNotNull(color, "color");
        this.colorValue = color;
        this.initPaints();
        // postInvalidate may be called from any thread; the next onDraw uses the rebuilt paints.
        this.postInvalidate();
    }
}
