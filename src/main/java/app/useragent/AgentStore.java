/*
 * One process-wide instance holds the entries; both methods lock it, so registering and copying
 * from different threads never interleave.
 */
package app.useragent;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 运行时登记的 名称/版本 信息，按登记顺序保存；每次读取都得到当前内容的副本
 */
public final class AgentStore {
    private static final AgentStore INSTANCE = new AgentStore();

    private final Set<LibraryInfo> libraryInfos = new LinkedHashSet<>();

    private AgentStore() {
    }

    public static AgentStore getInstance() {
        return INSTANCE;
    }

    public synchronized void registerLibraryInfo(LibraryInfo libraryInfo) {
        // LibraryInfo keeps Object equality, so only the same instance counts as a duplicate.
        libraryInfos.add(libraryInfo);
    }

    public synchronized Set<LibraryInfo> getLibraryInfos() {
        return new LinkedHashSet<>(libraryInfos);
    }
}
