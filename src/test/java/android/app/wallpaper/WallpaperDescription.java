package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this class of a later SDK than 35, whose
 * android-all lacks it; WallpaperManager.getInstance fails at sdk 35 unless it can be found.
 */
public final class WallpaperDescription {
}
