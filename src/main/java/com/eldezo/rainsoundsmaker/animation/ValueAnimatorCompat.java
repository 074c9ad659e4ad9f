package com.eldezo.rainsoundsmaker.animation;

/**
 * The animator type that AnimatorProvider hands out and AnimatorUpdateListenerCompat receives.
 */
public interface ValueAnimatorCompat {
}
