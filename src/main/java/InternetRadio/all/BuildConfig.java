package InternetRadio.all;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
