// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LegendEntry (JitPack only).
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    /**
     * Transparent here, where MPAndroidChart defaults to ColorTemplate.COLOR_NONE.
     */
    public int formColor = 0x00000000;

    public LegendEntry() {
    }

    public LegendEntry(String label, Legend.LegendForm form, int formColor) {
        this.label = label;
        this.form = form;
        this.formColor = formColor;
    }
}
