/*
 * Clips an ImageView's drawing to the largest circle centred in the view and can desaturate it
 * with a colour filter. setGrey swaps the filter and asks for a redraw, while onDraw rebuilds the
 * circle from the current size on every pass.
 */
package com.galverex.mytools.img;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture inside a circle; can show it in grey.
 */
public class RoundImageView extends ImageView {

	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final Path clipPath = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 1 shows the picture in grey (e.g. an offline watch), any other value in colour.
	 */
	public void setGrey(int grey) {
		if (grey == 1) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 maps every colour to its grey level.
			matrix.setSaturation(0);
			setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			clearColorFilter();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// For a 100 by 60 view the circle has radius 30 at (50, 30), so the wider side is cut off.
		float radius = Math.min(w, h) / 2f;
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
