// Stand-in for ZXingLite's MultiFormatAnalyzer (zxing-lite 2.1.1): decodes a frame with ZXing's
// MultiFormatReader, in the whole frame or in the scan area that the DecodeConfig gives.
package com.king.zxing.analyze;

import androidx.annotation.Nullable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.king.zxing.DecodeConfig;

public class MultiFormatAnalyzer implements Analyzer {
    private final DecodeConfig config;
    private final MultiFormatReader reader = new MultiFormatReader();

    public MultiFormatAnalyzer(DecodeConfig config) {
        this.config = config;
        reader.setHints(config.getHints());
    }

    @Nullable
    @Override
    public Result analyze(int[] argb, int width, int height) {
        LuminanceSource source = new RGBLuminanceSource(width, height, argb);
        if (!config.isFullAreaScan()) {
            int size = (int) (Math.min(width, height) * config.getAreaRectRatio());
            int left = Math.max(0, Math.min(width - size, (width - size) / 2 + config.getAreaRectHorizontalOffset()));
            int top = Math.max(0, Math.min(height - size, (height - size) / 2 + config.getAreaRectVerticalOffset()));
            source = source.crop(left, top, size, size);
        }
        try {
            // A single pass with HybridBinarizer; when its DecodeConfig asks, the library retries
            // with GlobalHistogramBinarizer and with inverted luminance.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
