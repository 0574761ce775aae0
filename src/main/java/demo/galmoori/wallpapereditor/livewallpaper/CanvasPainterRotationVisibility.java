/*
 * Shows the next wallpaper each time the wallpaper becomes visible and does nothing on hiding;
 * everything else comes from CanvasPainterBasicTouchEvent.
 */
package demo.galmoori.wallpapereditor.livewallpaper;

import android.view.SurfaceHolder;

public class CanvasPainterRotationVisibility extends CanvasPainterBasicTouchEvent {

   public CanvasPainterRotationVisibility(DodolWallpaperService liveWallpaperService,
         DodolWallpaperService.CanvasEngine engine, SurfaceHolder surfaceHolder) {
      super(liveWallpaperService, engine, surfaceHolder);
   }

   @Override
   public void onVisibilityChanged(boolean visible) {
      if (visible)
         drawNextWallpaper();
   }

}
