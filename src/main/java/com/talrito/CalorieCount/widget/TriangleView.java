/*
 * Draws a right-pointing triangle: onDraw fills the view with one gray and paints a lighter gray
 * triangle over it, from the top-left corner to the middle of the right edge and back to the
 * bottom-left.
 */
package com.talrito.CalorieCount.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrito.CalorieCount.R;

public class TriangleView extends View 
{
	private int lightGrayId;
	private int grayId;

	public TriangleView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public TriangleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors resolve the two colors here once, so onDraw only reads the fields.
	 */
	private void init(Context context)
	{
		Resources res = context.getResources();
		lightGrayId = res.getColor(R.color.nav_actionbar_lightgray);
		grayId = res.getColor(R.color.nav_actionbar_gray);
	}

	protected void onDraw(Canvas canvas) 
	{
		canvas.drawColor(grayId);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		p.setStrokeWidth(2f);
		p.setColor(lightGrayId);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setAntiAlias(true);

		Rect bounds = canvas.getClipBounds();

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);

		path.moveTo(0, 0);
		// The tip sits 2 pixels inside the right clip edge at half height; the other corners use 0
		// rather than the clip bounds' left and top.
		path.lineTo(bounds.right - 2, bounds.exactCenterY());
		path.lineTo(0, bounds.bottom);
		path.close();

		canvas.drawPath(path, p);
	}
}
