/*
 * Checks that the user agent provider joins the registered library entries as name/version pairs
 * separated by spaces. It also checks that an entry registered in AgentStore after the provider is
 * built shows up on the next call. A second test pins the runtime version that is reported.
 */
package app.useragent;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {
    @Test
    public void joinsTheComponentEntriesThenRereadsTheStore() {
        // Runnable::run runs component work on the calling thread, so the provider is ready when
        // get returns.
        final AgentProvider provider = ComponentRuntime.builder(Runnable::run)
                .addComponent(UserAgentProvider.component())
                .addComponent(Component.intoSet(LibraryInfo.create("crossword", "1.0"), LibraryInfo.class))
                .build()
                .get(AgentProvider.class);
        assertEquals("crossword/1.0", provider.getUserAgent());

        // Registered after the provider was built, so the next assertion passes only if
        // getUserAgent reads the store again.
        AgentStore.getInstance().registerLibraryInfo(LibraryInfo.create("glide", "4.16.0"));
        assertEquals("crossword/1.0 glide/4.16.0", provider.getUserAgent());
    }

    @Test
    public void runtimeVersionIsKotlins() {
        assertEquals("1.9.24", VersionInfo.getVersionName());
    }
}
