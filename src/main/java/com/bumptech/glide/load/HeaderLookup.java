/*
 * Asks a list of image header parsers, in list order, for an image's orientation or type. It
 * returns the first answer that is not the "unknown" value, which is -1 for orientation and
 * ImageType.UNKNOWN for type. Each public entry point wraps one data source (a file descriptor
 * rewinder, an InputStream or a ByteBuffer) in a small reader callback, and firstOrientation or
 * firstType drives the loop over the parsers. After every parser the callback puts the source back
 * at its starting point, even when the parser throws, so each parser sees the same bytes.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.util.ByteBufferUtil;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/**
 * Runs a list of image header parsers in order until one of them recognises the data.
 * 依次调用图像头解析器，直到其中一个识别出数据为止。
 */
public final class HeaderLookup {
    /**
     * For a file descriptor source, each parser gets a fresh buffered stream over the rewound
     * descriptor, backed by the shared array pool.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream inputStream = null;
                int orientation;
                try {
                    inputStream =
                            new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = parser.getOrientation(inputStream, byteArrayPool);
                } finally {
                    if (inputStream != null) {
                        // Releasing the stream hands its buffer back to the pool. The null check
                        // covers the case where opening the stream threw before it was assigned.
                        inputStream.release();
                    }
                    // Rewinding again after the parser runs means the next parser, or a later
                    // caller, starts from the beginning of the file.
                    rewinder.rewindAndGet();
                }
                return orientation;
            }
        });
    }

    public static int getOrientation(
            List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        // A null stream gives -1 at once, and no parser is consulted.
        if (is == null) {
            return -1;
        }

        // Wrap the passed in InputStream so that it always supports mark/reset.
        // 封装传入的InputStream，以便它始终支持标记/重置。
        final InputStream toRestore = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        // Mark the current position in the stream so we can reset to it.
        // 标记流中的当前位置，以便我们可以重置它。
        toRestore.mark(5242880 /* 5mb */);

        // All parsers share the one marked stream and start from the mark after each reset. Under
        // the InputStream mark contract, a parser that reads past the 5 MB limit may leave the
        // stream unable to reset.
        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(toRestore, byteArrayPool);
                } finally {
                    // Reset even if an exception is thrown so that other ImageHeaderParsers can use the
                    // InputStream.
                    // 即使抛出异常，也要重置，以便其他的ImageHeaderParsers可以使用InputStream。
                    toRestore.reset();
                }
            }
        });
    }

    /**
     * For a ByteBuffer source, parsers read the buffer directly and the buffer is rewound after
     * each one. A null buffer gives -1.
     */
    public static int getOrientation(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ArrayPool byteArrayPool)
            throws IOException {
        if (byteBuffer == null) {
            return -1;
        }

        return firstOrientation(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(byteBuffer, byteArrayPool);
                } finally {
                    // Rewind even if an exception is thrown so that other ImageHeaderParsers can use the
                    // buffer.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Type lookup over a file descriptor follows the same open, parse, release and rewind steps as
     * the orientation lookup above.
     */
    public static ImageType getType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        return firstType(parsers, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream inputStream = null;
                ImageType type;
                try {
                    inputStream =
                            new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = parser.getType(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.release();
                    }
                    rewinder.rewindAndGet();
                }
                return type;
            }
        });
    }

    public static ImageType getType(
            List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool)
            throws IOException {
        // A null stream gives UNKNOWN, and no parser is consulted.
        if (is == null) {
            return ImageType.UNKNOWN;
        }

        // Wrap the passed in InputStream so that it always supports mark/reset.
        // 封装传入的InputStream，以便它始终支持标记/重置。
        final InputStream toRestore = !is.markSupported() ? new RecyclableBufferedInputStream(is, byteArrayPool) : is;
        // Mark the current position in the stream so we can reset to it.
        // 标记流中的当前位置，以便我们可以重置它。
        toRestore.mark(5242880 /* 5mb */);

        // Parsers share the marked stream here as well; it is reset after each parser so the next
        // one reads from the same position.
        return firstType(parsers, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(toRestore);
                } finally {
                    // Reset even if an exception is thrown so that other ImageHeaderParsers can use the
                    // InputStream.
                    // 即使抛出异常，也要重置，以便其他的ImageHeaderParsers可以使用InputStream。
                    toRestore.reset();
                }
            }
        });
    }

    /**
     * This variant takes no array pool, because parsers read the buffer itself; a null buffer
     * gives UNKNOWN.
     */
    public static ImageType getType(
            List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }

        return firstType(parsers, new TypeReader() {
            @Override
            public ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    // Rewind even if an exception is thrown so that other ImageHeaderParsers can use the
                    // buffer.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Calls the parsers by index in list order and stops at the first result other than UNKNOWN.
     * For example, with parsers [A gives UNKNOWN, B gives PNG, C], it returns PNG and C is never
     * called. An empty list gives UNKNOWN, and an IOException from any parser ends the loop and
     * reaches the caller.
     */
    private static ImageType firstType(List<ImageHeaderParser> parsers, TypeReader callback)
            throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final ImageType type = callback.getType(parser);
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageType.UNKNOWN;
    }

    /**
     * Works like firstType with -1 as the "no answer" value. For example, with results [-1, 6, 3]
     * it returns 6 after calling only the first two parsers; an empty list, or a list where every
     * parser gives -1, returns -1.
     */
    private static int firstOrientation(List<ImageHeaderParser> parsers, OrientationReader callback)
            throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final int orientation = callback.getOrientation(parser);
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    /**
     * Lets firstType run its loop without knowing which data source the callback reads or how it
     * restores it.
     */
    private interface TypeReader {
        ImageType getType(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Plays the same role as TypeReader for orientation lookups, which return an int.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }
}
