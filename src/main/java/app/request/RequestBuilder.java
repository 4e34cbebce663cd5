/*
 * A Glide BaseRequestOptions subclass whose static factories each create a new instance and pass
 * their single argument to one inherited method. The argument is a resource class, transition
 * options or request options, and the configured builder is returned for chaining.
 */
package app.request;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class RequestBuilder extends com.bumptech.glide.request.BaseRequestOptions<RequestBuilder> {
    @CheckResult
    @NonNull
    public static RequestBuilder asClass(@NonNull Class<?> resourceClass){
        return new RequestBuilder().e(resourceClass);
    }


    @CheckResult
    @NonNull
    public static RequestBuilder withTransition(@NonNull TransitionOptions transitionOptions){
        return new RequestBuilder().f0(transitionOptions);
    }
    @CheckResult
    @NonNull
    public static RequestBuilder withOptions(@NonNull RequestOptions options) {
        return new RequestBuilder().f(options);
    }

}
