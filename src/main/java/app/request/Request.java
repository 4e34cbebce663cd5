/*
 * Lifecycle contract for a request, covering begin, clear and recycle, plus queries on its state.
 */
package app.request;

public interface Request {
    boolean isCancelled();

    void clear();

    void begin();

    boolean isAnyResourceSet();

    boolean isComplete();

    boolean isRunning();

    void recycle();

    boolean isEquivalentTo(Request other);

}
