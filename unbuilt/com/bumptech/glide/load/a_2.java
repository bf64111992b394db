/*
 * Asks an ordered list of ImageHeaderParser instances about one image and returns the first answer
 * that is not the "unknown" value. a returns the first int other than -1 from a parser's b. b
 * returns the first ImageType other than UNKNOWN from a parser's c. c does the same as b using a
 * parser's a over a ByteBuffer. A null input, or a list where no parser answers, yields -1 or
 * UNKNOWN.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import n2.b_2;

import t2.t_2;

public final class a_2 {

    public static int a(List<ImageHeaderParser> list, InputStream stream, b_2 arrayPool) throws IOException {
        if (stream == null) {
            return -1;
        } else {
            InputStream markStream = stream;
            // Every parser must start reading at the same byte, so a stream without mark support
            // is wrapped in t_2 before it is marked.
            if (!stream.markSupported()) {
                markStream = new t_2(stream, arrayPool);
            }

            // The mark stays valid for 5242880 bytes (5 MiB); a reset after a parser has read past
            // that can throw IOException.
            markStream.mark(5242880);
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                ImageHeaderParser parser = list.get(i);

                int orientation;
                try {
                    orientation = parser.b(markStream, arrayPool);
                } finally {
                    // The reset sits in finally, so the next parser, or the caller, sees the
                    // stream from the mark even when a parser throws.
                    markStream.reset();
                }

                if (orientation != -1) {
                    return orientation;
                }
            }

            return -1;
        }
    }

    public static ImageHeaderParser.ImageType b(List<ImageHeaderParser> list, InputStream stream, b_2 arrayPool) throws IOException {
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            InputStream markStream = stream;
            if (!stream.markSupported()) {
                markStream = new t_2(stream, arrayPool);
            }

            markStream.mark(5242880);
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                ImageHeaderParser parser = list.get(i);

                ImageHeaderParser.ImageType type;
                try {
                    type = parser.c(markStream);
                } finally {
                    markStream.reset();
                }

                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }

    public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> list, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        } else {
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                ImageHeaderParser parser = list.get(i);

                ImageHeaderParser.ImageType type;
                try {
                    type = parser.a(buffer);
                } finally {
                    // g3.a_2.c runs on the buffer after every parser, even on an exception, before
                    // the next parser reads it.
                    g3.a_2.c(buffer);
                }

                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            }

            return ImageHeaderParser.ImageType.UNKNOWN;
        }
    }
}
