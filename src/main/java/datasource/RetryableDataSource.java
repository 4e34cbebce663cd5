package datasource;

/** A paged data source that can run its last failed page request again. */
public interface RetryableDataSource {
    /** Repeats the stored request for a later page. */
    void retryAfter();

    /** Repeats the stored request for the first page. */
    void retryInitial();
}
