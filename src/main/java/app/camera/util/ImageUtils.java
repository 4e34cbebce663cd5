package app.camera.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Rational;
import android.util.Size;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Logger;

import java.nio.ByteBuffer;

@RequiresApi(21)
public final class ImageUtils {

	/**
	 * Gets crop rect with given rational ratio
	 */
	@Nullable
	public static Rect getCropRect(@NonNull Size inputSize, @NonNull Rational cropAspectRatio) {
		// Returns null when the ratio is null, zero, negative or NaN, so callers must handle a
		// missing crop.
		if (!isValidRatio(cropAspectRatio)) {
			Logger.k("ImageUtil", "Invalid view ratio.");
			return null;
		}

		int inputWidth = inputSize.getWidth();
		int inputHeight = inputSize.getHeight();

		int outputWidth = inputWidth;
		int outputHeight = inputHeight;

		int cropAspectNumerator = cropAspectRatio.getNumerator();
		int cropAspectDenominator = cropAspectRatio.getDenominator();
		float cropAspect = cropAspectRatio.floatValue();
		float aspect = (float) inputWidth /
									 (float) inputHeight;

		// Keeps one full input dimension and shrinks the other to match the ratio. For example,
		// 1920x1080 with 4:3 gives a width of round(1080 / 3 * 4) = 1440 and Rect(240, 0, 1680,
		// 1080). With 21:9 the height is round(1920 / 21 * 9) = 823, giving Rect(0, 128, 1920,
		// 951).
		if (cropAspect > aspect) {
			outputHeight = Math.round((float) outputWidth / cropAspectNumerator *
																cropAspectDenominator);
		} else {
			outputWidth = Math.round((float) outputHeight / cropAspectDenominator *
																 cropAspectNumerator);
		}

		// Integer division centres the crop; an odd leftover pixel goes to the right or bottom
		// edge.
		int offsetX = (inputWidth - outputWidth) / 2;
		int offsetY = (inputHeight - outputHeight) / 2;
		return new Rect(offsetX, offsetY, offsetX + outputWidth, offsetY +
																														 outputHeight);
	}

	@NonNull
	public static Rect rotateCropRect(@NonNull Rect cropRect, int cropRectRotationDegrees,
														 @NonNull Size size, int imageRotationDegrees) {
		// To get the corners of the input image, rotate by the rotation degrees between crop
		// rectangle and the input image and retrieve the corner points.
		Matrix rotation = new Matrix();
		// Rotating 100x200 corners by 90 maps them to x in [-200, 0] and y in [0, 100]. The
		// translate below shifts them to 0..200 by 0..100, which is the output space.
		rotation.setRotate(imageRotationDegrees - cropRectRotationDegrees);
		float[] inputCornerPoints = ImageUtils.getCornerPoints(size);
		rotation.mapPoints(inputCornerPoints);
		// The corner points may contain negative value. Map these values back to the positive
		// value of axis and compute the corner points in the output image space.
		rotation.postTranslate(
				-ImageUtils.minOf4(inputCornerPoints[0], inputCornerPoints[2], inputCornerPoints[4],
										 inputCornerPoints[6]),
				-ImageUtils.minOf4(inputCornerPoints[1], inputCornerPoints[3], inputCornerPoints[5],
										 inputCornerPoints[7]));
		// The rotation is now from output image to input image. Invert it to go from input image
		// to output image.
		rotation.invert(rotation);
		// Rotate the crop rect.
		RectF rotatedCropRect = new RectF();
		// A rotation plus translation is always invertible, so the ignored result of invert()
		// cannot leave a stale matrix.
		rotation.mapRect(rotatedCropRect, new RectF(cropRect));
		// Sorting keeps left <= right and top <= bottom before rounding each edge to the nearest
		// integer.
		rotatedCropRect.sort();
		Rect intRect = new Rect();
		rotatedCropRect.round(intRect);
		return intRect;
	}

	/**
	 * Rotates aspect ratio with given rotation degrees.
	 */
	@NonNull
	public static Rational rotateAspectRatio(
			@IntRange(from = 0, to = 359) int rotationDegrees,
			@NonNull Rational aspectRatio) {
		// Only exactly 90 and 270 swap the terms. Every other value, including 180, returns an
		// equal copy.
		if (rotationDegrees == 90 || rotationDegrees == 270) {
			return invertRational(aspectRatio);
		}
		return new Rational(aspectRatio.getNumerator(), aspectRatio.getDenominator());
	}

	/**
	 * Inverts the passed in {@link Rational}.
	 */
	@Nullable
	private static Rational invertRational(@Nullable Rational rational) {
		if (rational == null) {
			return null;
		} else {
			return new Rational(rational.getDenominator(), rational.getNumerator());
		}
	}

	/**
	 * Checks whether a rational has a zero, negative or NaN denominator or numerator.
	 */
	public static boolean isValidRatio(@Nullable Rational rational) {
		// The floatValue() > 0 check rejects zero and negative ratios, and 0/0 as well, since NaN
		// compares false.
		return rational != null
					 && rational.floatValue() > 0
					 && !rational.isNaN();
	}

	/**
	 * Checks whether the size require cropping with given target aspect ratio
	 */
	public static boolean requiresCropping(@NonNull Size size, @Nullable Rational targetAspectRatio) {
		// Null or non-positive targets return false before the size is divided by the ratio's
		// terms.
		return targetAspectRatio != null
					 && targetAspectRatio.floatValue() > 0
					 && isSizeMismatch(size, targetAspectRatio)
					 && !targetAspectRatio.isNaN();
	}

	/**
	 * Checks the required aspect ratio and actual size mismatch.
	 */
	private static boolean isSizeMismatch(@NonNull Size size, @NonNull Rational expectedRatio) {
		int sizeWidth = size.getWidth();
		int sizeHeight = size.getHeight();
		int expectedNumerator = expectedRatio.getNumerator();
		int expectedDenominator = expectedRatio.getDenominator();

		// Both directions are checked because rounding can match one way and not the other.
		// 1920x1080 against 16:9 matches both ways. Against 4:3, the first check gives 1440 !=
		// 1080.
		boolean numeratorMismatch = sizeHeight != Math.round(
				(float) sizeWidth / expectedNumerator * expectedDenominator);
		boolean denominatorMismatch = sizeWidth != Math.round(
				(float) sizeHeight / expectedDenominator * expectedNumerator);

		return numeratorMismatch || denominatorMismatch;
	}

	/**
	 * Returns the minimum value of the 4 input parameters.
	 */
	public static float minOf4(float a, float b, float c, float d) {
		return Math.min(Math.min(a, b), Math.min(c, d));
	}

	/**
	 * Creates the corners points of an image with given size.
	 */
	@NonNull
	public static float[] getCornerPoints(@NonNull Size size) {
		return new float[]{
				0, 0,
				size.getWidth(), 0,
				size.getWidth(), size.getHeight(),
				0, size.getHeight(),
		};
	}


	@NonNull
	public static byte[] yuv420ToNv21(@NonNull ImageProxy imageProxy) {
		ImageProxy.PlaneProxy yPlane = imageProxy.n()[0];
		ImageProxy.PlaneProxy uPlane = imageProxy.n()[1];
		ImageProxy.PlaneProxy vPlane = imageProxy.n()[2];

		ByteBuffer yBuffer = yPlane.h();
		ByteBuffer uBuffer = uPlane.h();
		ByteBuffer vBuffer = vPlane.h();
		// Rewinding makes the copy start at byte 0 even if the buffers were read before.
		yBuffer.rewind();
		uBuffer.rewind();
		vBuffer.rewind();

		int ySize = yBuffer.remaining();

		int position = 0;
		// Room for every remaining Y byte plus f() * e() / 2 chroma bytes. For example, f() = 4
		// and e() = 2 adds 4.
		byte[] nv21 = new byte[ySize + (imageProxy.f() * imageProxy.e() / 2)];

		// Add the full y buffer to the array. If rowStride > 1, some padding may be skipped.
		for (int row = 0; row < imageProxy.e(); row++) {
			yBuffer.get(nv21, position, imageProxy.f());
			position += imageProxy.f();
			// The clamp keeps the position at or below the limit; a larger value would make
			// position() throw on the last row.
			yBuffer.position(
					Math.min(ySize, yBuffer.position() - imageProxy.f() + yPlane.i()));
		}

		// Integer division drops the last column or row when a dimension is odd.
		int chromaHeight = imageProxy.e() / 2;
		int chromaWidth = imageProxy.f() / 2;
		int vRowStride = vPlane.i();
		int uRowStride = uPlane.i();
		int vPixelStride = vPlane.j();
		int uPixelStride = uPlane.j();

		// Interleave the u and v frames, filling up the rest of the buffer. Use two line buffers to
		// perform faster bulk gets from the byte buffers.
		byte[] vLineBuffer = new byte[vRowStride];
		byte[] uLineBuffer = new byte[uRowStride];
		for (int row = 0; row < chromaHeight; row++) {
			// The final row may be shorter than the stride. Capping at remaining() avoids an
			// underflow exception.
			vBuffer.get(vLineBuffer, 0, Math.min(vRowStride, vBuffer.remaining()));
			uBuffer.get(uLineBuffer, 0, Math.min(uRowStride, uBuffer.remaining()));
			int vLineBufferPosition = 0;
			int uLineBufferPosition = 0;
			for (int col = 0; col < chromaWidth; col++) {
				// NV21 stores V before U in each interleaved pair.
				nv21[position++] = vLineBuffer[vLineBufferPosition];
				nv21[position++] = uLineBuffer[uLineBufferPosition];
				vLineBufferPosition += vPixelStride;
				uLineBufferPosition += uPixelStride;
			}
		}

		return nv21;
	}
}
