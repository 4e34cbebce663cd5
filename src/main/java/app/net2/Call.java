/*
 * Declares an asynchronous call that takes a callback and hands back a Future.
 */
package app.net2;

import java.util.concurrent.Future;

public interface Call {
    Future enqueue(Callback callback);

    interface Callback{
        //网络连接返回的回调

    }
}
