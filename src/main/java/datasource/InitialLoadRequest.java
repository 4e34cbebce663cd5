/*
 * Pairs the params and callback of a PageKeyedDataSource loadInitial call in one immutable object.
 * Calling loadInitial again with both fields answers the paging library's original request through
 * the same callback.
 */
package datasource;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

/** A first-page request kept with its callback, so that a failed load can be run again. */
public class InitialLoadRequest<Key, Value> {
    @NonNull
    public final PageKeyedDataSource.LoadInitialParams<Key> params;
    @NonNull
    public final PageKeyedDataSource.LoadInitialCallback<Key, Value> callback;

    public InitialLoadRequest(@NonNull PageKeyedDataSource.LoadInitialParams<Key> params,
                              @NonNull PageKeyedDataSource.LoadInitialCallback<Key, Value> callback) {
        this.params = params;
        this.callback = callback;
    }
}
