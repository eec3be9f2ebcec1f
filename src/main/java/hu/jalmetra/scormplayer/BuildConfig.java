package hu.jalmetra.scormplayer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
