package app.model;

import android.animation.ValueAnimator;

public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   public final MotionPlayer owner;

   public ProgressUpdateListener(MotionPlayer player) {
      this.owner = player;
   }

   @Override
   public void onAnimationUpdate(ValueAnimator animation) {
      MotionPlayer player = this.owner;
      if (player.callback != null) {
         // The animator must produce Float values, for example from ValueAnimator.ofFloat, or this
         // cast throws.
         float progress = (Float) animation.getAnimatedValue();
         player.callback.updateProgress(progress);
      }

   }
}
