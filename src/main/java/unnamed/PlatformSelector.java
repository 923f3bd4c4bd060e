/*
 * Picks a platform adapter once, at class load: LegacyPlatform when a known SDK version is below
 * 34, and ModernPlatform otherwise, including when the version is null.
 */
package unnamed;

public abstract class PlatformSelector {
    public static final Fallback helper;
    public static final PlatformAdapter platform;

    static {
        helper = new Fallback();
        final Integer version = SdkVersion.version;
        PlatformAdapter platformAdapter;
        if (version != null && version < 34) {
            platformAdapter = new LegacyPlatform();
        }
        else {
            platformAdapter = new ModernPlatform();
        }
        platform = platformAdapter;
    }

    public PlatformSelector() {
    }

    public PlatformSelector(final int i) {
    }
}
