package app.model;

import android.animation.ValueAnimator;

import com.jalsanex.video.maker.VideoAnimation.AnimationView$Playback$Listener;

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
         // cast throws. The callback must be an AnimationView$Playback$Listener.
         float progress = (Float) animation.getAnimatedValue();
         ((AnimationView$Playback$Listener) player.callback).this$1.updateProgress(progress);
      }

   }
}
