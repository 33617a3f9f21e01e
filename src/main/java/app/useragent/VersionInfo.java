/*
 * Reports the Kotlin runtime's current version as a string, or null when the Kotlin classes cannot
 * be loaded.
 */
package app.useragent;

/**
 * 提供运行时库的版本号，该库不存在时返回 null
 */
public final class VersionInfo {
    public static String getVersionName() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
