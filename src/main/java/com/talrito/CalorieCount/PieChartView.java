/*
 * Draws a pie chart on a white disc with a black border. onDraw fits a circle to the view's
 * shorter half-side, then splits 360 degrees among the slices in proportion to their values,
 * starting at the top and going clockwise, and ends with a thin white outline. If there are more
 * slices than colors, only the bordered disc is drawn. The setters replace the arrays that the
 * next draw reads.
 */
package com.talrito.CalorieCount;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieChartView extends View{

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public PieChartView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public PieChartView(Context context) {
	    super(context);
	}

	private float scale = 0.75f;
	
	private RectF pie;
	private float radius = 1;

	private float[] slices = {15, 30, 55};
	private int[] colors = {0xFF78C042, 0xFF27BCEA, 
	                        0xFFFEAA02, 0xFF079EDB , 0xFFF5FBF1};

	private final static float borderWidth = 10f;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    float xpad = (float)(getWidth() / 2);
	    float ypad = (float)(getHeight() / 2);

	    // The radius is half the shorter side, less 5 pixels so the centred 10-pixel stroke stays
	    // inside the view; a 200x120 view gives centre (100,60) and radius 55.
	    radius = (xpad < ypad) ? xpad : ypad;
	    radius -= 5;

	    pie = new RectF(xpad-radius,ypad-radius, xpad+radius, ypad+radius);
	    
	    
	    // circle with border
	    Paint innerpaint = new Paint();
	    innerpaint.setStyle(Paint.Style.FILL);
	    innerpaint.setColor(0xFFFFFFFF);
	    innerpaint.setAntiAlias(true);
	    
	    Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(borderWidth);
		paint.setAntiAlias(true);
		
		// The white fill goes down first and the black ring is stroked over it.
		canvas.drawOval(pie, innerpaint);
		canvas.drawOval(pie, paint);

	    //draw the pie's
	    if (slices.length <= colors.length) {
	        // The slice values are relative weights; the default {15,30,55} sums to 100, giving
	        // arcs of 54, 108 and 198 degrees.
	        float total = 0.0f;

	        for (float f : slices) 
	            total += f;

	        // slices start at the top and go clockwise
	        float curAngle = -90;
	        for (int i = 0; i < slices.length; i++) {
	            float sliceAngle = 360 * slices[i] / total;
	            innerpaint.setColor(colors[i]);
	            // With useCenter set to true, each arc is closed back to the centre, so it draws
	            // as a wedge.
	            canvas.drawArc(pie, curAngle, sliceAngle, true, innerpaint);
	            curAngle += sliceAngle;
	        }

	        // draw the outline circle.
		    
		    paint.setColor(Color.WHITE);
			paint.setStrokeWidth(4);
			
			canvas.drawOval(pie, paint);
			
			System.gc();
	    }
	    else 
	    	canvas.drawOval(pie, paint);
	}

	//setter and getters
	public float getScale() {
	    return scale;
	}

	public void setScale(float scale) {
	    this.scale = scale;
	}

	public float[] getSlices() {
	    return slices;
	}

	public void setSlices(float[] slices) {
	    this.slices = slices;
	}

	public int[] getColors() {
	    return colors;
	}

	public void setColors(int[] colors) {
	    this.colors = colors;
	}
	
	private static final String TAG = "PieChartView";
}
