package pl.dalmevia.jakpoderwacch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
