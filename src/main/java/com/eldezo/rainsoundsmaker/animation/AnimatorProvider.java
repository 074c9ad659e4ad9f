/*
 * Declares how to get an empty ValueAnimatorCompat and clear a view's interpolator.
 */
package com.eldezo.rainsoundsmaker.animation;

import android.view.View;

interface AnimatorProvider {
    ValueAnimatorCompat emptyValueAnimator();
    void clearInterpolator(View view);
}
