package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its method
 * signatures, and android-all 15 lacks it, so WallpaperManager fails to initialize without it.
 */
public final class WallpaperDescription {
}
