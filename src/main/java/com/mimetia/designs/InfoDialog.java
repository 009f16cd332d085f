/*
 * Untitled dialog fragment whose window is sized to its measured content and placed in absolute
 * screen pixels from the alignment flags and the optional anchor view. Call setAnchorView and
 * setAligmentFlags before the dialog starts, because onStart reads both once to place the window.
 * Screen bits are applied first and anchor bits after, so an anchor bit on the same axis overrides
 * a screen bit.
 */
package com.mimetia.designs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mimetia.R;

/**
 * Small untitled info popup, closed by a touch outside and placed by AlignmentFlag bits: the
 * screen bits against the screen's edges, the anchor bits beside the anchor view.
 */
public class InfoDialog extends DialogFragment {

	/**
	 * Optional. When null, only the screen alignment bits take effect.
	 */
	private View anchorView;
	/**
	 * Bitmask of AlignmentFlag values. With zero, x and y keep whatever the window attributes
	 * already held.
	 */
	private int alignmentFlags;

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public void setAligmentFlags(int alignmentFlags) {
		this.alignmentFlags = alignmentFlags;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A touch outside the popup closes it.
		getDialog().setCanceledOnTouchOutside(true);
		return inflater.inflate(R.layout.layout_info_dialog, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		// A transparent window background means only the inflated layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		View content = getView();
		// AT_MOST the screen size lets the content take its natural size, capped at the screen.
		// For example, on a 1080-pixel-wide screen a layout wanting 600 gets width 600.
		content.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
		int width = content.getMeasuredWidth();
		int height = content.getMeasuredHeight();

		WindowManager.LayoutParams params = window.getAttributes();
		// With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, so the
		// values below work as absolute pixel positions.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.width = width;
		params.height = height;
		if ((alignmentFlags & AlignmentFlag.ALIGN_SCREEN_LEFT) != 0)
			params.x = 0;
		// Puts the popup's right edge on the screen edge: a 1080 screen and a 600 popup give x
		// 480. If both left and right bits are set, right wins because it is checked later.
		if ((alignmentFlags & AlignmentFlag.ALIGN_SCREEN_RIGHT) != 0)
			params.x = metrics.widthPixels - width;
		if ((alignmentFlags & AlignmentFlag.ALIGN_SCREEN_TOP) != 0)
			params.y = 0;
		if ((alignmentFlags & AlignmentFlag.ALIGN_SCREEN_BOTTOM) != 0)
			params.y = metrics.heightPixels - height;
		if (anchorView != null) {
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			if ((alignmentFlags & AlignmentFlag.ALIGN_ANCHOR_VIEW_LEFT) != 0)
				params.x = location[0];
			if ((alignmentFlags & AlignmentFlag.ALIGN_ANCHOR_VIEW_RIGHT) != 0)
				params.x = location[0] + anchorView.getWidth() - width;
			if ((alignmentFlags & AlignmentFlag.ALIGN_ANCHOR_VIEW_TOP) != 0)
				params.y = location[1] - height;
			if ((alignmentFlags & AlignmentFlag.ALIGN_ANCHOR_VIEW_BOTTOM) != 0)
				params.y = location[1] + anchorView.getHeight();
		}
		window.setAttributes(params);
	}
}
