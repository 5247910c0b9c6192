package gdip.android.phonecenterpro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
