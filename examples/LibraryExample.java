/*
 * main passes its arguments to a single JUnit test run under Robolectric and turns the result into
 * an exit status. The test builds a component runtime from the user-agent component plus one
 * library entry for each argument after the first, and prints the user agent. It then reads the
 * image named by the first argument through HeaderLookup, once as a stream and once as a buffer.
 */
import app.useragent.AgentProvider;
import app.useragent.LibraryInfo;
import app.useragent.UserAgentProvider;
import app.useragent.VersionInfo;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.HeaderLookup;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.util.ByteBufferUtil;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Example of the library parts. Usage: LibraryExample IMAGE [NAME/VERSION ...]
 * Prints the user agent that the Firebase component runtime builds from the name/version pairs,
 * the Kotlin runtime version, and the image's type and orientation through HeaderLookup, over a
 * stream and over a buffer. Glide's parser logs through android.util.Log, so the example runs under
 * Robolectric, this project's Android host.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    public static void main(final String[] args) {
        // The runner creates the test itself, so the arguments travel through a system property,
        // joined by newlines and split apart again in run.
        System.setProperty("example.args", String.join("\n", args));
        final Result result = JUnitCore.runClasses(LibraryExample.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 0 when the test passed, 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        final String[] args = System.getProperty("example.args").split("\n");
        final ComponentRuntime.Builder runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(UserAgentProvider.component());
        // Starts at 1 because args[0] is the image path.
        for (int i = 1; i < args.length; i++) {
            // Limit 2 splits at the first slash only, so "lib/1.0/x" gives version "1.0/x"; an
            // argument without a slash leaves pair[1] out of range.
            final String[] pair = args[i].split("/", 2);
            runtime.addComponent(Component.intoSet(LibraryInfo.create(pair[0], pair[1]), LibraryInfo.class));
        }
        System.out.println("User agent: " + runtime.build().get(AgentProvider.class).getUserAgent());
        System.out.println("Kotlin runtime: " + VersionInfo.getVersionName());

        final List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        final ArrayPool pool = new LruArrayPool();
        final File image = new File(args[0]);
        // BufferedInputStream supports mark, so HeaderLookup uses it unwrapped and resets it after
        // each parser; getOrientation thus reads from the same start as getType.
        try (InputStream in = new BufferedInputStream(new FileInputStream(image))) {
            System.out.println("Stream: type " + HeaderLookup.getType(parsers, in, pool)
                    + ", orientation " + HeaderLookup.getOrientation(parsers, in, pool));
        }
        final ByteBuffer buffer = ByteBufferUtil.fromFile(image);
        System.out.println("Buffer: type " + HeaderLookup.getType(parsers, buffer)
                + ", orientation " + HeaderLookup.getOrientation(parsers, buffer, pool));
    }
}
