/*
 * Tests HeaderLookup, which gets an image's type and EXIF orientation by asking a list of
 * ImageHeaderParser in turn, from a stream, a ByteBuffer or a file descriptor. A first parser
 * reads eight bytes and recognises nothing, so each later parser must still get the data from its
 * start. For that the lookup has to give the stream mark and reset, or put the buffer's position
 * back. Other tests read the same bytes through a ParcelFileDescriptorRewinder and check the
 * unknown answers, -1 and UNKNOWN, for unrecognised or null input.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeaderLookupTest {
    /** A JPEG header whose EXIF block gives orientation 6. */
    private static final byte[] JPEG = {
        (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
        'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
        0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xD9};

    /**
     * One pool serves every lookup that takes an ArrayPool.
     */
    private final ArrayPool pool = new LruArrayPool();

    /** A parser for another format: it reads the data and recognises none of it. */
    private final ImageHeaderParser other = new ImageHeaderParser() {
        public ImageType getType(InputStream is) throws java.io.IOException {
            // Skipping uses up input, so a stream passed on without a reset would give the next
            // parser the data from the ninth byte on.
            is.skip(8);
            return ImageType.UNKNOWN;
        }

        public ImageType getType(ByteBuffer bb) {
            // Moves the buffer's position, which the lookup has to undo before the next parser
            // reads.
            bb.position(8);
            return ImageType.UNKNOWN;
        }

        // Goes through getType, so it uses up the same eight bytes and then answers -1, the value
        // the tests expect when no parser knows the orientation.
        public int getOrientation(InputStream is, ArrayPool p) throws java.io.IOException {
            return getType(is) == ImageType.UNKNOWN ? -1 : 0;
        }

        public int getOrientation(ByteBuffer bb, ArrayPool p) {
            return getType(bb) == ImageType.UNKNOWN ? -1 : 0;
        }
    };

    /**
     * other comes first, so every lookup with this list depends on the default parser getting the
     * data from its start.
     */
    private final List<ImageHeaderParser> parsers = Arrays.asList(other, new DefaultImageHeaderParser());

    /** A stream without mark and reset, which HeaderLookup wraps to get them. */
    private static InputStream stream() {
        // Each call wraps a new ByteArrayInputStream, so the two lookups in a test don't share a
        // read position.
        return new FilterInputStream(new ByteArrayInputStream(JPEG)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    @Test
    public void theNextParserReadsAStreamFromTheStart() throws Exception {
        // JPEG and 6 can only come from DefaultImageHeaderParser, which reads the same stream
        // after other has skipped eight bytes of it.
        assertEquals(ImageType.JPEG, HeaderLookup.getType(parsers, stream(), pool));
        assertEquals(6, HeaderLookup.getOrientation(parsers, stream(), pool));
    }

    @Test
    public void theNextParserReadsABufferFromTheStart() throws Exception {
        // Both lookups get the same buffer, so they pass only if the position that other moves is
        // put back each time.
        final ByteBuffer buffer = ByteBuffer.wrap(JPEG);
        assertEquals(ImageType.JPEG, HeaderLookup.getType(parsers, buffer));
        assertEquals(6, HeaderLookup.getOrientation(parsers, buffer, pool));
    }

    /** Robolectric's Os.lseek does not move the file position, so each lookup gets a new descriptor. */
    @Test
    public void readsTypeAndOrientationFromAFileDescriptor() throws Exception {
        // The bytes go into a temporary file because this path reads through a
        // ParcelFileDescriptor, not a stream or buffer.
        final File file = File.createTempFile("header", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JPEG);
        }
        // Only the default parser, so no parser reads before it and the lookup needs no rewind
        // between parsers.
        final List<ImageHeaderParser> glide = Collections.singletonList(new DefaultImageHeaderParser());
        final ParcelFileDescriptorRewinder forType = rewinder(file);
        final ParcelFileDescriptorRewinder forOrientation = rewinder(file);
        assertEquals(ImageType.JPEG, HeaderLookup.getType(glide, forType, pool));
        assertEquals(6, HeaderLookup.getOrientation(glide, forOrientation, pool));
        forType.cleanup();
        forOrientation.cleanup();
    }

    private static ParcelFileDescriptorRewinder rewinder(final File file) throws Exception {
        // Opens the file read-only; each call makes a new descriptor for the file.
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void unrecognisedOrMissingDataGivesUnknown() throws Exception {
        // Only the parser that recognises nothing, so each lookup ends with no match.
        final List<ImageHeaderParser> none = Collections.singletonList(other);
        assertEquals(-1, HeaderLookup.getOrientation(none, stream(), pool));
        assertEquals(ImageType.UNKNOWN, HeaderLookup.getType(none, ByteBuffer.wrap(JPEG)));
        // A null buffer or stream gives the same unknown answers as unrecognised data, even with
        // the full parser list.
        assertEquals(-1, HeaderLookup.getOrientation(parsers, (ByteBuffer) null, pool));
        assertEquals(ImageType.UNKNOWN, HeaderLookup.getType(parsers, (InputStream) null, pool));
    }
}
