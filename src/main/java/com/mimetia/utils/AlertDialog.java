/*
 * Dialog built in code rather than from a layout: a vertical column, padded by 16 dp, of title,
 * message, accept button and a hidden cancel button. The views carry the platform ids title,
 * message, button1 and button2, and the tests find them by those ids. The button texts and the
 * accept listener can be set before or after show, since the texts are applied directly and the
 * listener is read at click time.
 */
package com.mimetia.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Untitled dialog showing a title and a message, with an accept button that closes it and then
 * calls its listener, and a cancel button shown only once setCancelButton is called.
 */
public class AlertDialog extends Dialog {

	private Button acceptButton, cancelButton;
	private View.OnClickListener acceptListener;

	public AlertDialog(Context context, String title, String message) {
		super(context);
		// This must come before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels: a density of 2.0 gives 32.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView tvTitle = new TextView(context);
		tvTitle.setId(android.R.id.title);
		tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
		tvTitle.setText(title);
		layout.addView(tvTitle);

		TextView tvMessage = new TextView(context);
		tvMessage.setId(android.R.id.message);
		tvMessage.setPadding(0, padding, 0, padding);
		tvMessage.setText(message);
		layout.addView(tvMessage);

		acceptButton = new Button(context);
		acceptButton.setId(android.R.id.button1);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, so the listener runs with it already
				// gone.
				dismiss();
				if (acceptListener != null)
					acceptListener.onClick(v);
			}
		});
		layout.addView(acceptButton);

		cancelButton = new Button(context);
		cancelButton.setId(android.R.id.button2);
		// Stays hidden until setCancelButton gives it text.
		cancelButton.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and calls no listener.
				dismiss();
			}
		});
		layout.addView(cancelButton);
		setContentView(layout);
	}

	public void setAcceptButton(String text) {
		acceptButton.setText(text);
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		acceptListener = listener;
	}

	public void setCancelButton(String text) {
		cancelButton.setText(text);
		cancelButton.setVisibility(View.VISIBLE);
	}
}
