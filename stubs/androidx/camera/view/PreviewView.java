// Stand-in for CameraX's PreviewView (androidx.camera:camera-view), which cannot link against
// androidx.core 1.6 here. On a JVM there is no camera, so the view only takes the preview's place
// in the layout; frames are handed to the scanner through DefaultCameraScan.scanFrame.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
