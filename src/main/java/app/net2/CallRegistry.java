/*
 * Exposes a shared, thread-safe list of calls, read by index and by count.
 */
package app.net2;

import java.util.concurrent.CopyOnWriteArrayList;

public class CallRegistry {
    private static final CopyOnWriteArrayList<Call> calls = new CopyOnWriteArrayList<>();

    /**
     * The index must lie in 0..getCount()-1, otherwise the list's get throws
     * IndexOutOfBoundsException.
     */
    public static Call getCall(int index){
        return calls.get(index);
    }

    public static int getCount(){
        return calls.size();
    }
}
