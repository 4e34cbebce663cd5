// Stand-in for the slide-back library com.bright.slidelib (private, not served by any registry):
// the handle that locks and unlocks the slide-back gesture of a SlidePanel.
package com.bright.slidelib.model;

public interface PagerLock {
    /** Stops the panel from reacting to drags until unlock() is called. */
    void lock();

    /** Lets the panel react to drags again. */
    void unlock();
}
