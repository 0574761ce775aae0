package demo.galmoori.wallpapereditor.livewallpaper;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class CanvasPainterRotationFling extends CanvasPainterBasicTouchEvent {

   public CanvasPainterRotationFling(DodolWallpaperService liveWallpaperService,
         DodolWallpaperService.CanvasEngine engine, SurfaceHolder surfaceHolder) {
      super(liveWallpaperService, engine, surfaceHolder);
   }

   /**
    * A fling shows the next wallpaper; the gesture is consumed so its ACTION_UP is not also taken
    * as a button tap.
    */
   private final GestureDetector gestureDetector = new GestureDetector(getContext(),
         new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
               drawNextWallpaper();
               return true;
            }
         });

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (gestureDetector.onTouchEvent(event))
         return true;
      return super.onTouchEvent(event);
   }

}
