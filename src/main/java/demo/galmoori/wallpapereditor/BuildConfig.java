package demo.galmoori.wallpapereditor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
