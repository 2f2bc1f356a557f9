/*
 * Static helpers that animate a view's scale, width and colours. Scale and width use view
 * Animations that keep their end state. The colour helpers run 250 ms ValueAnimators whose
 * ArgbEvaluator blends each channel from the start colour to the end colour, and an update
 * listener applies every step.
 */
package app.media;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewAnimations {

    public static void animateScale(View view, float from, float to, int duration) {
        // Pivots at half the view's own width and height scale it about its centre, with the same
        // factor on both axes.
        ScaleAnimation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setFillEnabled(true);
        // With fill after, the view stays at the final scale instead of snapping back when the
        // animation ends.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    public static void animateWidth(View view, int newValue, int duration, Animation.AnimationListener listener) {
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Width grows from 0, not from the current width, up to newValue: at newValue 300
                // and interpolatedTime 0.5 the layout width is 150. Each frame changes the real
                // layout params and requests a new layout.
                int width = (int) (newValue * interpolatedTime);
                view.getLayoutParams().width = width;
                view.requestLayout();
            }
        };
        anim.setDuration(duration);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setAnimationListener(listener);
        view.startAnimation(anim);
    }

    public static void animateBackgroundColor(int from, int to, final View v) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimation.setDuration(250L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The evaluator yields a packed ARGB Integer, which is unboxed here.
                v.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    public static void animateTextColor(int from, int to, final TextView textView) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimation.setDuration(250L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                textView.setTextColor((Integer) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }

    public static void animateImageTint(int from, int to, final ImageView imageView, final Drawable drawable) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimation.setDuration(250L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // mutate gives this drawable its own state, so the filter does not tint other
                // drawables loaded from the same resource; MULTIPLY scales each channel by the
                // animated colour.
                drawable.mutate().setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                // Setting the drawable again on each frame makes the view show the new filter.
                imageView.setImageDrawable(drawable);
            }
        });
        colorAnimation.start();
    }

    public static void animateBackgroundTint(int from, int to, final View view, final Drawable drawable) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        colorAnimation.setDuration(250L);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                drawable.mutate().setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                view.setBackground(drawable);
            }
        });
        colorAnimation.start();
    }

}
