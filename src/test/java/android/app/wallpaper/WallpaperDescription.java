package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in its method
 * signatures, so WallpaperManager fails to load on SDK 35 without it; it is never used.
 */
public final class WallpaperDescription {
}
