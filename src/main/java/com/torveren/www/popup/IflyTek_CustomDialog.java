/*
 * Builds the dialog in code rather than from a layout. Builder collects the message, the button
 * text and the listener, and create() assembles them into a white vertical LinearLayout holding a
 * scrolling TextView above a centred Button. The message area takes all height the button leaves
 * free and scrolls when the text is longer. setPositiveButton must be called before the button can
 * be tapped, because the click calls the stored listener directly.
 */
package com.torveren.www.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Message dialog: a long, scrollable text and one button.
 */
public class IflyTek_CustomDialog extends Dialog {

	public IflyTek_CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** The button's text and what it does; the listener gets the dialog (to dismiss it) and BUTTON_POSITIVE. */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public IflyTek_CustomDialog create() {
			final IflyTek_CustomDialog dialog = new IflyTek_CustomDialog(context);
			// Must come before setContentView, because a window feature has to be requested before
			// any content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			int pad = dp(16);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// Bottom padding is half of the others. At density 2, pad is 32 px: 32 on the top,
			// left and right, and 16 below.
			layout.setPadding(pad, pad, pad, pad / 2);

			ScrollView scroll = new ScrollView(context);
			TextView messageView = new TextView(context);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			messageView.setLineSpacing(dp(4), 1f);
			messageView.setText(message);
			scroll.addView(messageView);
			// Height 0 with weight 1 lets the scroll view take all the height the button does not
			// use.
			layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

			Button button = new Button(context);
			button.setText(positiveButtonText);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the dialog itself so the listener can dismiss it. Nothing here
					// dismisses the dialog on a tap.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = pad / 2;
			layout.addView(button, lp);
			dialog.setContentView(layout);
			return dialog;
		}

		private int dp(int value) {
			// Converts dp to pixels, rounding half up. For example, 3 dp at density 1.5 gives 4.5
			// + 0.5 = 5.0, so 5 px.
			return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
