/*
 * Draws a horizontal progress bar inside its rectangle: a gray track with a filled part
 * proportional to progress, out of 100. start and cancel reset progress to 0, and end sets it to
 * 100. The bar is drawn only while visible is true.
 */
package com.torveren.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galverex.mytools.utils.BaseFuction;
import com.torveren.www.R;

public class ProgressCtrl extends Control {

	private Context context;
	private int progress;

	
	
	public ProgressCtrl(Context context) {
		super(context);
		this.context = context;
		visible = false;
	}
	
	public ProgressCtrl(Context context, Rectangle rect) {
		super(context, rect);
		this.context = context;
		visible = false;
	}

	@Override
	public void cleanUp() {
	}
	
	public void start() {
		progress = 0;
		// Neither start, end nor cancel invalidates the view; the change shows on the next draw,
		// such as the one setProgress posts.
		visible = true;
	}	

	public void end() {
		progress = 100;
		visible = false;
	}
	
	public void cancel() {
		progress = 0;
		visible = false;
	}

	public void setProgress(int p) {
		progress = p;
		postInvalidate();
		
	}
	
	@Override
	public void onDraw(Canvas g) {
		
		if(visible) {
			g.save();
			super.onDraw(g);
			
			// The clip limits drawing to the rectangle, and save and restore keep it from
			// affecting later drawing on the canvas.
			BaseFuction.setClip(x, y, width, height, g);
			BaseFuction.fillRect(x, y, width, height, Color.GRAY, g);
			// The expression progress*100/100 leaves progress unchanged, so the fill is
			// width*progress/100. For example, a width of 200 at progress 35 gives 70 px.
			BaseFuction.fillRect(x-6, y, width*(progress*100/100)/100, height, context.getResources().
					getColor(R.color.progress_rate_color), g);
			BaseFuction.fillRoundRect(x, y, width*(progress*100/100)/100, height, 6, 6, 
					context.getResources().getColor(R.color.progress_rate_color), g);
			
			g.restore();
		}
	}
}
