// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (JitPack only): the
// entries drawn under a chart, either computed from the data or set by hand.
package com.github.mikephil.charting.components;

import java.util.Arrays;
import java.util.List;

public class Legend extends ComponentBase {
    private LegendEntry[] mEntries = new LegendEntry[]{};
    private LegendEntry[] mExtraEntries;
    private boolean mIsLegendCustom = false;
    private LegendForm mShape = LegendForm.SQUARE;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private float mFormSize = 8f;

    public enum LegendForm {
        NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE
    }

    public enum LegendOrientation {
        HORIZONTAL, VERTICAL
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER, RIGHT
    }

    public void setEntries(List<LegendEntry> entries) {
        mEntries = entries.toArray(new LegendEntry[0]);
    }

    public LegendEntry[] getEntries() {
        return mEntries;
    }

    /** Sets the entries by hand; the data's own entries are no longer used. */
    public void setCustom(LegendEntry[] entries) {
        mEntries = entries;
        mIsLegendCustom = true;
    }

    public void setCustom(List<LegendEntry> entries) {
        setCustom(entries.toArray(new LegendEntry[0]));
    }

    public void resetCustom() {
        mIsLegendCustom = false;
    }

    public boolean isLegendCustom() {
        return mIsLegendCustom;
    }

    public void setExtra(LegendEntry[] entries) {
        mExtraEntries = entries;
    }

    public List<LegendEntry> getExtraEntries() {
        return mExtraEntries == null ? null : Arrays.asList(mExtraEntries);
    }

    public LegendForm getForm() {
        return mShape;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }
}
