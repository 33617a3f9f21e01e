/*
 * Builds a user-agent string from name/version entries. The set injected at construction is joined
 * once into a fixed prefix. On each getUserAgent call, the entries currently held by the
 * AgentStore are joined the same way and appended after a space. component() registers a factory
 * that takes the injected set from the component container and uses the store's shared instance.
 */
package app.useragent;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * 用已登记的 名称/版本 信息组装 User-Agent，各项之间以空格隔开
 */
public class UserAgentProvider implements AgentProvider {
    private final String userAgentPrefix;

    private final AgentStore infoStore;

    UserAgentProvider(Set<LibraryInfo> libraryInfoSet, AgentStore infoStore) {
        // The prefix is computed once here, so it is a string fixed at construction; only the
        // store's entries are read again on each call.
        this.userAgentPrefix = joinLibraryInfo(libraryInfoSet);
        this.infoStore = infoStore;
    }

    public static Component<AgentProvider> component() {
        // Declaring a set dependency on LibraryInfo lets the container hand the factory every
        // registered LibraryInfo.
        return Component.builder(AgentProvider.class).add(Dependency.setOf(LibraryInfo.class))
                .factory(container -> {
                    return new UserAgentProvider(container.setOf(LibraryInfo.class),
                            AgentStore.getInstance());
                }).build();
    }

    /**
     * 把当前配置的信息集合以空格隔开
     *
     * @param libraryInfoSet 配置的信息集合
     * @return 组装结果
     */
    private static String joinLibraryInfo(Set<LibraryInfo> libraryInfoSet) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryInfo> iterator = libraryInfoSet.iterator();
        while (iterator.hasNext()) {
            LibraryInfo libraryInfo = iterator.next();
            // Each entry becomes "name/version", with one space between entries and none at the
            // end. For example, entries a 1.0 and b 2 give "a/1.0 b/2", and an empty set gives an
            // empty string; the order is the set's iteration order.
            builder.append(libraryInfo.getLibraryName())
                    .append('/')
                    .append(libraryInfo.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getUserAgent() {
        // Returning the prefix alone when the store has no entries avoids a trailing space after
        // it.
        if (infoStore.getLibraryInfos().isEmpty()) {
            return userAgentPrefix;
        }
        return userAgentPrefix + " " + joinLibraryInfo(infoStore.getLibraryInfos());
    }
}
