/*
 * Switches to the next wallpaper every ten seconds while the wallpaper is visible, using a Handler
 * message as a repeating timer. Becoming visible draws the next image at once and arms the timer.
 * Each message draws again and re-arms it. Hiding or destroying removes the pending message, which
 * ends the loop.
 */
package demo.galmoori.wallpapereditor.livewallpaper;

import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import demo.galmoori.wallpapereditor.cons.Cons;

public class CanvasPainterRotationTime extends CanvasPainterBasicTouchEvent {

   public CanvasPainterRotationTime(DodolWallpaperService liveWallpaperService,
         DodolWallpaperService.CanvasEngine engine, SurfaceHolder surfaceHolder) {
      super(liveWallpaperService, engine, surfaceHolder);
   }

   /**
    * Delay between rotations in milliseconds: 10000 is 10 seconds.
    */
   private long rotationDelay = 10000;

   @Override
   public void onVisibilityChanged(boolean visible) {
      // Removing first keeps at most one message pending, so repeated visible=true calls never run
      // two timers side by side.
      stopTimer();
      if (visible) {
         drawNextWallpaper();
         startTimer();
      }
   }

   @Override
   public void onDestroy() {
      stopTimer();
      super.onDestroy();
   }

   private void stopTimer() {
      timer.removeMessages(0);
   }

   private void startTimer() {
      timer.sendEmptyMessageDelayed(0, rotationDelay);
   }

   private Handler timer = new Handler(new Handler.Callback() {

      @Override
      public boolean handleMessage(Message msg) {
         Cons.log(this, "timer handleMessage ");
         drawNextWallpaper();
         startTimer();
         return false;
      }
   });

}
