/*
 * Draws a horizontal bar that grows from the view's horizontal center: to the right when amount
 * exceeds target, to the left when it falls short, ending in a rounded cap. Callers set target,
 * amount and the good flag, which picks the color pair. The setters only store values, so a change
 * appears at the next draw.
 */
package com.talrito.CalorieCount;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class BarChartView extends View {
    private static final String TAG = BarChartView.class.getSimpleName();
    
    /**
     * Two-stop gradient colors, picked by the good flag in onDraw.
     */
    private static final int[] goodColor = { 0xFF00FF00, 0xFF00AA00 };
    private static final int[] badColor = { 0xFFFF0000, 0xFFAA0000 };
    
    private float scale = 0.75f;
    private float target = 0f;
    private float amount = 0f;
    private boolean good = true;
    
    public BarChartView(final Context context) {
        super(context);
    }

    public BarChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BarChartView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }  
    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        
        // Integer division of the width gives the center line; a width of 301 gives 150.
        final float w = getWidth() / 2;
        final float h = getHeight();
        final int[] colors = good ? goodColor : badColor;
        // Margin of a fifth of the height above and below the bar; it is also the cap's horizontal
        // radius.
        final float edge = h * 0.2f;
        
        // Relative deviation from the target, clamped to [-1, 1]
        float bar = (amount - target) / target;
        if (bar > 1.0f) bar = 1.0f;
        if (bar < -1.0f) bar = -1.0f;
        
        // Scaling by w - edge keeps the cap inside the view. Example: width 400 and height 50 give
        // w 200 and edge 10; target 2000 and amount 2500 give 0.25, so bar is 47.5 and the body
        // spans 200 to 247.5. An amount of 5000 clamps to 1, bar becomes 190, and the cap reaches
        // 400.
        bar = bar * ((w) - edge);
        
        // The gradient runs from the top-left corner to the bottom of the center line; CLAMP holds
        // the second color beyond that point.
        final Shader gradient = new LinearGradient(0, 0, w, h, colors, null, Shader.TileMode.CLAMP);
        final Paint fill = new Paint();
        fill.setStyle(Paint.Style.FILL);
        fill.setShader(gradient);
        fill.setAntiAlias(true);
        
        // drawRect needs left less than right, so the edges swap for a negative bar.
        if (bar >= 0f) {
            canvas.drawRect(w, edge, w + bar, h - edge, fill);
        } else {
            canvas.drawRect(w + bar, edge, w, h - edge, fill);
        }
        // Oval centered on the bar's tip, edge wide on each side and as tall as the bar, giving it
        // a rounded end.
        canvas.drawOval(new RectF(w + bar - edge, edge, w + bar + edge, h - edge), fill);
        
        System.gc();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getTarget() {
        return target;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isGood() {
        return good;
    }

    public void setGood(boolean good) {
        this.good = good;
    }
}
