/*
 * Passes values of simple types through unchanged in both directions. JsonCodec tries it first, so
 * such values skip every other converter.
 */
package app.json;

import java.lang.reflect.Type;

import app.jsonutil.TypeUtils;

public final class IdentityConverter implements JsonConverter, TypeMatcher {

    @Override
    public final Object toJsonValue(Object object) {
        return object;
    }

    @Override
    public final Object fromJsonValue(Object json, Type targetType) {
        return json;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return TypeUtils.isSimpleType(type);
    }
}
