// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (JitPack only):
// the on/off switch, text size and offsets shared by legend, axes and description.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mTextSize = 10f;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /**
     * Kept as given; MPAndroidChart clamps it to 6–24 dp and stores pixels.
     */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
