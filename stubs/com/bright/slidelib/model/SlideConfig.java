// Stand-in for the slide-back library com.bright.slidelib (private, not served by any registry):
// the settings of a SlidePanel. A panel given no config uses the defaults below.
package com.bright.slidelib.model;

public class SlideConfig {
    /** Only drags that start this close to the left edge (a fraction of the width) slide the panel. */
    private float edgeSize = 0.18f;
    /** Released past this fraction of the width, the panel closes; else it slides back. */
    private float distanceThreshold = 0.25f;
    /** Released faster than this (px/s) to the right, the panel closes whatever the distance. */
    private float velocityThreshold = 2000f;
    private boolean edgeOnly = true;

    public float getEdgeSize() {
        return edgeSize;
    }

    public void setEdgeSize(float edgeSize) {
        this.edgeSize = edgeSize;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public void setDistanceThreshold(float distanceThreshold) {
        this.distanceThreshold = distanceThreshold;
    }

    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    public void setVelocityThreshold(float velocityThreshold) {
        this.velocityThreshold = velocityThreshold;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    public void setEdgeOnly(boolean edgeOnly) {
        this.edgeOnly = edgeOnly;
    }
}
