package io.codetail.animation;

import android.view.View;

/**
 * Stand-in for the circular-reveal back-port library, which no registry serves: builds a
 * SupportAnimator over the framework's reveal.
 */
public class ViewAnimationUtils {

	public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
		return new SupportAnimator(view, centerX, centerY, startRadius, endRadius);
	}
}
