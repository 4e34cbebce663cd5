/*
 * An immutable pair of the params and callback from a PageKeyedDataSource loadAfter request, kept
 * so that the same load can be issued again later with the original key and callback.
 */
package datasource;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

/** A later-page request kept with its callback, so that a failed load can be run again. */
public class AfterLoadRequest<Key, Value> {
    /**
     * params.key names the page to fetch, and params.requestedLoadSize gives its size.
     */
    @NonNull
    public final PageKeyedDataSource.LoadParams<Key> params;
    @NonNull
    public final PageKeyedDataSource.LoadCallback<Key, Value> callback;

    public AfterLoadRequest(@NonNull PageKeyedDataSource.LoadParams<Key> params,
                            @NonNull PageKeyedDataSource.LoadCallback<Key, Value> callback) {
        this.params = params;
        this.callback = callback;
    }
}
