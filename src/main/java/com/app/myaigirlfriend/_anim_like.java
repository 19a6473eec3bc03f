/*
 * Plays a heart "like" pop on a given ImageView: it fades in while growing past full size, settles
 * to normal, pauses, then fades and shrinks away. like_animation chains three AnimatorSets one
 * after another. It attaches a listener that shows the icon at the start and clears it at the end.
 * A static flag shared by all callers skips a new run while one is playing.
 */
package com.app.myaigirlfriend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/** Анимация сердечка
 - лайка
 */
public class _anim_like {
    public static class AnimatorEx {

        /**
         * 常量定义操作需要执行的步骤
         **/
        public static final long show_duration = 200L;
        /**
         * Full run: 200 ms show, 100 ms settle, 400 ms hold, 200 ms hide, 900 ms in all.
         */
        public static final long to_normal_duration = 100L;
        public static final long hide_duration = 200L;
        /**
         * 点赞图标的隐藏延迟时间
         **/
        public static final long hide_delay = 400L;
        /**
         * 用于判断是否在动画执行过程中在次点击重复动画
         **/
        private static boolean isAnimate = false;

        /**
         * like_icon is a drawable resource id that is applied when the sequence starts. A null
         * view does nothing.
         */
        public static void like_animation(int like_icon, ImageView like_view) {
            // The flag is set in the start listener and cleared in the end listener, so a tap
            // during a run does not start a second overlapping sequence.
            if (like_view != null && !isAnimate) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(
                        showAnimatorSet(like_view),
                        toNormalAnimatorSet(like_view),
                        hideAnimatorSet(like_view)
                );
                animatorSet.addListener(getLikeEndListener(like_view,like_icon));
                animatorSet.start();
            }
            // Runs outside the guard, so it also runs when a sequence is skipped because one is
            // already playing.
            if (like_view != null) like_view.animate().alphaBy(0.0F).alpha(1.0F).start();
        }


        private static AnimatorListenerAdapter getLikeEndListener(ImageView like_view, int like_icon) {
            return new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Makes the view visible with the icon only when motion begins. A hardware
                    // layer lets the alpha and scale changes reuse a cached image.
                    AnimatorEx.isAnimate = true;
                    like_view.setVisibility(View.VISIBLE);
                    like_view.setImageResource(like_icon);
                    like_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // An Animator also calls onAnimationEnd after a cancel, so the flag is cleared
                    // then too. The view is removed from layout and its drawable and layer are
                    // released.
                    AnimatorEx.isAnimate = false;
                    like_view.setVisibility(View.GONE);
                    like_view.setImageDrawable(null);
                    like_view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            };
        }

        private static AnimatorSet showAnimatorSet(View heart){
            AnimatorSet animatorSet = new AnimatorSet();
            // Starts at 20% size and overshoots to 140% while fading from transparent to opaque.
            animatorSet.setDuration(show_duration).playTogether(
                    ObjectAnimator.ofFloat(heart,View.ALPHA,0.0F,1.0F),
                    ObjectAnimator.ofFloat(heart,View.SCALE_X,0.2F,1.4F),
                    ObjectAnimator.ofFloat(heart,View.SCALE_Y,0.2F,1.4F)
            );

            return animatorSet;
        }

        private static AnimatorSet toNormalAnimatorSet(View heart){
            AnimatorSet animatorSet = new AnimatorSet();
            // Brings the scale back from the 140% overshoot to normal size.
            animatorSet.setDuration(to_normal_duration).playTogether(
                    ObjectAnimator.ofFloat(heart,View.SCALE_X,1.4F,1.0F),
                    ObjectAnimator.ofFloat(heart,View.SCALE_Y,1.4F,1.0F)
            );

            return animatorSet;
        }

        private static AnimatorSet hideAnimatorSet(View heart){
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(hide_duration).playTogether(
                    ObjectAnimator.ofFloat(heart,View.ALPHA,1.0F,0.0F),
                    ObjectAnimator.ofFloat(heart,View.SCALE_X,1.0F,0.2F),
                    ObjectAnimator.ofFloat(heart,View.SCALE_Y,1.0F,0.2F)
            );
            // Inside the sequence, this delay counts from the end of the settle step and holds the
            // heart at full size for 400 ms before it hides.
            animatorSet.setStartDelay(hide_delay);

            return animatorSet;
        }

    }
}
