/*
 * Holds a fixed name and version, built only through create. It keeps Object's equals and
 * hashCode, so two entries with equal strings are still distinct set members.
 */
package app.useragent;

/**
 * 一个库的名称和版本，在 User-Agent 中写作 名称/版本
 */
public final class LibraryInfo {
    private final String libraryName;
    private final String version;

    private LibraryInfo(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryInfo create(String libraryName, String version) {
        return new LibraryInfo(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }
}
