// Stand-in for ZXingLite's Analyzer (zxing-lite 2.1.1). The library analyses CameraX ImageProxy
// frames; without a camera the stand-in analyses ARGB frames.
package com.king.zxing.analyze;

import androidx.annotation.Nullable;

import com.google.zxing.Result;

public interface Analyzer {
    /** Decodes one frame of ARGB pixels, or returns null when it holds no code. */
    @Nullable
    Result analyze(int[] argb, int width, int height);
}
