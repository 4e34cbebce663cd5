// Stand-in for com.bright.swirllib.SwirlView (a private fingerprint-icon library): hands the work
// to Maven Central's swirl (com.mattprecious.swirl.SwirlView), which draws the same fingerprint
// states. setState takes the private library's numbers: 0 off, 1 on, 2 error.
package com.bright.swirllib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwirlView extends FrameLayout {
    private final com.mattprecious.swirl.SwirlView swirl;

    public SwirlView(Context context) {
        this(context, null);
    }

    public SwirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swirl = new com.mattprecious.swirl.SwirlView(context);
        addView(swirl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setState(int state) {
        swirl.setState(state == 1 ? com.mattprecious.swirl.SwirlView.State.ON
                : state == 2 ? com.mattprecious.swirl.SwirlView.State.ERROR
                : com.mattprecious.swirl.SwirlView.State.OFF);
    }
}
