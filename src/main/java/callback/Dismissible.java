/*
 * Contract for a panel that can report whether it is showing and close itself.
 */
package callback;

/** A panel of a screen that the back key closes first while it shows. */
public interface Dismissible {
    void dismiss();

    boolean isShowing();
}
