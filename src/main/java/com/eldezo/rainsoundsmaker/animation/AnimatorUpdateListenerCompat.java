/*
 * A callback that receives the ValueAnimatorCompat each time the animation updates.
 */
package com.eldezo.rainsoundsmaker.animation;

public interface AnimatorUpdateListenerCompat {
    void onAnimationUpdate(ValueAnimatorCompat animation);
}
