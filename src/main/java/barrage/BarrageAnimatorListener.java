/*
 * Ends one comment's flight: when its animator finishes, the BarrageView receives that animator
 * and the TextView it moved so it can deal with both.
 */
package barrage;

import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obtalin.component.BarrageView;

/**
 * Hands a comment back to its BarrageView when its flight across the screen ends.
 */
public final class BarrageAnimatorListener extends AnimatorListenerAdapter {
    public final BarrageView barrage;
    public final TextView textView;

    public BarrageAnimatorListener(BarrageView barrage, TextView textView) {
        this.barrage = barrage;
        this.textView = textView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Relies on this listener being attached only to ObjectAnimators; any other Animator fails
        // the cast.
        barrage.onFlightEnd((ObjectAnimator) animation, textView);
    }
}
