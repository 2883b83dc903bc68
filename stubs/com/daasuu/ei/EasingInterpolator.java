// Replacement for com.daasuu:EasingInterpolator, which is not served: ShineButton's only use is
// new EasingInterpolator(Ease.QUART_OUT) as an animation Interpolator.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        // QUART_OUT, the one easing there is: fast at first, slowing to the end.
        float rest = 1 - input;
        return 1 - rest * rest * rest * rest;
    }
}
