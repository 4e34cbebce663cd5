package app.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.datamatrix.decoder.c_2;
import com.google.zxing.datamatrix.detector.Detector;

import g8.g_2;
import g8.h_2;
import g8.i_2;

import j8.b_2;
import j8.d_2;
import j8.f_2;

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements g_2 {

    private static final i_2[] NO_POINTS = new i_2[0];

    private final c_2 decoder = new c_2();

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return the decoded result
     * @throws NotFoundException     if a Data Matrix code cannot be found
     * @throws FormatException       if a Data Matrix code cannot be decoded
     * @throws ChecksumException     if error correction fails
     */
    @Override
    public h_2 a(g8.b_2 image, Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {

        d_2 decoderResult;
        i_2[] points;
        // With the pure-barcode hint the image is assumed to hold only an unrotated, unskewed
        // code, so no detection runs and no result points are reported.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            b_2 bits = extractPureBits(image.a());
            decoderResult = decoder.b(bits);
            points = NO_POINTS;
        } else {
            f_2 detectorResult = new Detector(image.a()).c();
            decoderResult = decoder.b(detectorResult.a());
            points = detectorResult.b();
        }

        h_2 result = new h_2(decoderResult.h(), decoderResult.e(),
                points, BarcodeFormat.DATA_MATRIX);
        List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

    private static b_2 extractPureBits(b_2 image) throws NotFoundException {

        int[] leftTopBlack = image.j();
        int[] rightBottomBlack = image.f();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.a();
        }

        int moduleSize = measureModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];

        // Dividing the black bounding box by the module size gives the grid size, e.g. a
        // 100-pixel-wide box with 10-pixel modules is 10 modules wide.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.a();
        }

        // Push in the "border" by half the module width so that we start
        // sampling in the middle of the module. Just in case the image is a
        // little off, this will help recover.
        int nudge = moduleSize / 2;
        top += nudge;
        left += nudge;

        // Now just read off the bits
        b_2 bits = new b_2(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.e(left + x * moduleSize, iOffset)) {
                    bits.m(x, y);
                }
            }
        }
        return bits;
    }

    private static int measureModuleSize(int[] startPos, b_2 image) throws NotFoundException {

        int width = image.k();
        int x = startPos[0];
        int y = startPos[1];

        // Walk right along the first black run; its length is the module size
        while (x < width && image.e(x, y)) {
            x++;
        }
        // A run reaching the right edge of the image leaves no way to tell where the module ends.
        if (x == width) {
            throw NotFoundException.a();
        }
        int moduleSize = x - startPos[0];
        if (moduleSize == 0) {
            throw NotFoundException.a();
        }
        return moduleSize;
    }

}
