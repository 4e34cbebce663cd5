/*
 * Turns Java objects into JSON text in two steps: normalize them into simple values, lists and
 * maps using an ordered list of converters, then serialize the result.
 */
package app.json;

import app.jsonutil.TypeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class JsonCodec {

    /**
     * Public and mutable, and order matters. normalize takes the first converter that supports the
     * class and returns a non-null value, so simple types are claimed by IdentityConverter before
     * any later entry.
     */
    public static List<TypeMatcher> converters = new ArrayList<>();

    static {
        converters.add(new IdentityConverter());
        converters.add(new EnumConverter());
        converters.add(new DateConverter());
        converters.add(new MapConverter());
        converters.add(new CollectionSerializer());
        converters.add(new ArrayConverter());
        converters.add(new BeanConverter());
    }

    public static String toJson(Object object) {
        if (object == null) {
            return null;
        }
        // When CollectionSerializer handles a collection it returns an ArrayList, which is what
        // the List cast below relies on.
        Object value = normalize(object);
        if (TypeUtils.isSimpleType(value.getClass())) {
            return org.json.alipay.b_2.c(value.toString());
        }
        if (Collection.class.isAssignableFrom(value.getClass())) {
            return new org.json.alipay.a_2((List<?>) value).toString();
        }
        if (Map.class.isAssignableFrom(value.getClass())) {
            return new org.json.alipay.b_2((Map<?, ?>) value).toString();
        }
        throw new IllegalArgumentException("Unsupported Class : " + value.getClass());
    }

    /**
     * A null result from a supporting converter lets the next one try; if no converter produces a
     * value, the class is rejected with IllegalArgumentException.
     */
    public static Object normalize(Object object) {
        if (object == null) {
            return null;
        }
        for (TypeMatcher converter : converters) {
            if (converter.supports(object.getClass())) {
                Object value = converter.toJsonValue(object);
                if (value != null) {
                    return value;
                }
            }
        }
        throw new IllegalArgumentException("Unsupported Class : " + object.getClass());
    }

}
