package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Stand-in for the circular-reveal back-port library's animator, which no registry serves: hands
 * on to android.view.ViewAnimationUtils and android.animation.Animator.
 */
public class SupportAnimator {

	private final Animator animator;
	private final View view;
	private final int centerX, centerY;
	private final float startRadius, endRadius;

	SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
		this.view = view;
		this.centerX = centerX;
		this.centerY = centerY;
		this.startRadius = startRadius;
		this.endRadius = endRadius;
		animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	public void setDuration(long duration) {
		animator.setDuration(duration);
	}

	/**
	 * The same reveal run backwards, from the end radius to the start one.
	 */
	public SupportAnimator reverse() {
		SupportAnimator reverse = new SupportAnimator(view, centerX, centerY, endRadius, startRadius);
		reverse.setInterpolator(animator.getInterpolator());
		reverse.setDuration(animator.getDuration());
		return reverse;
	}

	public void addListener(final AnimatorListener listener) {
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat();
			}
		});
	}

	public void start() {
		animator.start();
	}

	public interface AnimatorListener {
		void onAnimationStart();

		void onAnimationEnd();

		void onAnimationCancel();

		void onAnimationRepeat();
	}
}
