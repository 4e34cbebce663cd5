/*
 * Finds an image's type or orientation by trying each ImageHeaderParser in list order and taking
 * the first answer that is not unknown: -1 for orientation, ImageType.UNKNOWN for type. Each
 * public method wraps its source (a ParcelFileDescriptorRewinder, an InputStream or a ByteBuffer)
 * in a small callback, and a shared runner loops over the parsers calling it. After each parser,
 * its callback puts the source back for the next one: it calls rewindAndGet, resets the stream to
 * its mark, or sets the buffer position to 0. Streams that cannot mark are wrapped in a
 * RecyclableBufferedInputStream backed by the given BufferPool.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import g3.BufferPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils
{
	@RequiresApi(21)
	public static int getOrientation(@NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final BufferPool bufferPool) throws IOException {
		// Each parser gets a new stream over the descriptor returned by rewindAndGet. The finally
		// block closes that stream, ignoring close errors, and calls rewindAndGet again, even when
		// the parser throws.
		return runOrientationParsers(parsers, new OrientationParser() {
			@Override
			public int parseOrientation(ImageHeaderParser parser) throws IOException {
				InputStream is = null;
				try {
					is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), bufferPool);
					return parser.getOrientation(is, bufferPool);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignored) {}
					}
					rewinder.rewindAndGet();
				}
			}
		});
	}

	public static int getOrientationFromStream(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull final BufferPool bufferPool) throws IOException {
		InputStream markSupportedInputStream;
		if (is == null) {
			// A null stream gives -1, the same value as when no parser knows the orientation.
			return -1;
		}
		if (!is.markSupported()) {
			markSupportedInputStream = new RecyclableBufferedInputStream(is, bufferPool);
		} else {
			markSupportedInputStream = is;
		}
		// Lets every parser read up to 5 MB before the stream is reset for the next one.
		markSupportedInputStream.mark(5*1024*1024);
		final InputStream finalIs = markSupportedInputStream;
		return runOrientationParsers(parsers, new OrientationParser() {
			@Override
			public int parseOrientation(ImageHeaderParser parser) throws IOException {
				try {
					return parser.getOrientation(finalIs, bufferPool);
				} finally {
					// Resetting in finally returns the stream to its mark even after a parser
					// throws. If a parser read past the 5 MB limit, reset may itself throw
					// IOException, and that error propagates.
					finalIs.reset();
				}
			}
		});
	}

	/**
	 * Stops at the first parser whose result is not -1, so list order sets priority, and an empty
	 * list gives -1. Example: results of -1, 6 and 3 stop at the second parser and return 6.
	 */
	private static int runOrientationParsers(@NonNull List<ImageHeaderParser> parsers, OrientationParser parser) throws IOException {
		int size = parsers.size();
		for (int i = 0; i < size; i++) {
			int result = parser.parseOrientation(parsers.get(i));
			if (result != -1) {
				return result;
			}
		}
		return -1;
	}

	@NonNull
	@RequiresApi(21)
	public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final BufferPool bufferPool) throws IOException {
		return runTypeParsers(parsers, new TypeParser() {
			@Override
			public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
				InputStream is = null;
				try {
					is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), bufferPool);
					return parser.getType(is);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignored) {}
					}
					rewinder.rewindAndGet();
				}
			}
		});
	}

	@NonNull
	public static ImageHeaderParser.ImageType getImageTypeFromStream(@NonNull List<ImageHeaderParser> parsers, @Nullable InputStream originalStream, @NonNull BufferPool bufferPool) throws IOException {
		InputStream is;
		if (originalStream == null) {
			return ImageHeaderParser.ImageType.UNKNOWN;
		}
		if (!originalStream.markSupported()) {
			is = new RecyclableBufferedInputStream(originalStream, bufferPool);
		} else {
			is = originalStream;
		}
		// This is the same 5 MB read limit as the orientation path, and each parser must stay
		// within it before reset.
		is.mark(5*1024*1024);
		final InputStream finalIs = is;
		return runTypeParsers(parsers, new TypeParser() {
			@Override
			public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
				try {
					return parser.getType(finalIs);
				} finally {
					finalIs.reset();
				}
			}
		});
	}

	@NonNull
	public static ImageHeaderParser.ImageType getImageTypeFromBuffer(@NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer) throws IOException {
		if (buffer == null) {
			return ImageHeaderParser.ImageType.UNKNOWN;
		}
		return runTypeParsers(parsers, new TypeParser() {
			@Override
			public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
				try {
					return parser.getType(buffer);
				} finally {
					// Every parser after the first starts at position 0, whatever position the
					// buffer had on entry, and the buffer is left at 0.
					buffer.position(0);
				}
			}
		});
	}

	@NonNull
	private static ImageHeaderParser.ImageType runTypeParsers(@NonNull List<ImageHeaderParser> parsers, TypeParser parser) throws IOException {
		int size = parsers.size();
		for (int i = 0; i < size; i++) {
			ImageHeaderParser.ImageType type = parser.parseImageType(parsers.get(i));
			if (type != ImageHeaderParser.ImageType.UNKNOWN) {
				return type;
			}
		}
		return ImageHeaderParser.ImageType.UNKNOWN;
	}

	private interface TypeParser {
		ImageHeaderParser.ImageType parseImageType(ImageHeaderParser imageHeaderParser) throws IOException;
	}

	private interface OrientationParser {
		int parseOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
	}
}
