/*
 * Animates the score tips panel away when clicked. Its center view shrinks to nothing while it
 * slides toward the button that shows the tips again, and the whole container fades to 0.2 alpha;
 * both take 300 ms. When the shrink ends, the container is hidden and every transform is reset. In
 * video mode with canSave set, the sliding panel is also collapsed.
 */
package com.obtalin.activity;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;
import com.obtalin.R;
import com.obtalin.component.slidingup.SlidingUpPanelLayout;

public final class ScoreTipsCollapseListener implements View.OnClickListener {
    public final SongEditActivity activity;

    public ScoreTipsCollapseListener(SongEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        final View centerView = this.activity.scoreTipsContainer.findViewById(R.id.ll_score_tips_center);
        float containerWidth = this.activity.scoreTipsContainer.getMeasuredWidth();
        float containerHeight = this.activity.scoreTipsContainer.getMeasuredHeight();
        // targetX and targetY give the button's center, and the translation is that point minus
        // the container's center. For example, container width 1080 with a button at left 900 and
        // width 100 gives targetX 950 and translationX 950 - 540 = 410.
        float targetX = this.activity.showScoreTipsButton.getLeft() + (this.activity.showScoreTipsButton.getMeasuredWidth() / 2f);
        float targetY = this.activity.showScoreTipsButton.getTop() + (this.activity.showScoreTipsButton.getMeasuredHeight() / 2f);

        // The translation holders have a single value, so they animate from the view's current
        // translation to that target.
        ObjectAnimator centerAnimator = ObjectAnimator.ofPropertyValuesHolder(centerView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                PropertyValuesHolder.ofFloat("translationX", targetX - containerWidth / 2f),
                PropertyValuesHolder.ofFloat("translationY", targetY - containerHeight / 2f)
        );

        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(this.activity.scoreTipsContainer, "alpha", 1f, 0.2f);
        centerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the center animator has this listener; both animators last 300 ms, so the
                // fade has also finished when this runs.
                activity.scoreTipsContainer.setVisibility(View.GONE);
                // reset
                centerView.clearAnimation();
                // Scale, translation and alpha go back to their resting values after hiding, so
                // the next time the container is shown it appears full size and opaque.
                ViewHelper.setScaleX(centerView, 1f);
                ViewHelper.setScaleY(centerView, 1f);
                ViewHelper.setTranslationX(centerView, 0f);
                ViewHelper.setTranslationY(centerView, 0f);

                activity.scoreTipsContainer.clearAnimation();
                ViewHelper.setAlpha(activity.scoreTipsContainer, 1f);


                // canSave is true only while the panel is expanded (see
                // SongEditPanelSlideListener), so the panel is collapsed only when it was open,
                // and the flag is cleared first.
                if (activity.isVideoMode && activity.canSave) {
                    activity.canSave = false;
                    activity.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        centerAnimator.setDuration(300);
        containerAnimator.setDuration(300);
        animatorSet.playTogether(centerAnimator, containerAnimator);
        animatorSet.start();
    }
}
