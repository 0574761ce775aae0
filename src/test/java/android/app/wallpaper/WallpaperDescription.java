package android.app.wallpaper;

/**
 * Stands in for the Android 16 class android.app.wallpaper.WallpaperDescription, which API 35's
 * android-all lacks but Robolectric 4.18.1's ShadowWallpaperManager names in its method
 * signatures: without it WallpaperManager (and so any wallpaper service's attach) cannot load.
 */
public final class WallpaperDescription {
}
