/*
 * Converts between Java collections and JSON arrays. toJsonValue turns any Iterable into an
 * ArrayList of normalized elements. fromJsonValue uses newCollection to pick a concrete collection
 * for the target type, then fills it with elements decoded to the type's first generic argument.
 */
package app.json;

import app.jsonutil.TypeUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * Collection 对象转换器
 */
public final class CollectionSerializer implements JsonConverter, TypeMatcher {

    /**
     * Checks run in order, and the first standard implementation the requested type can hold wins.
     * Collection or Set gets a HashSet, SortedSet a TreeSet, List an ArrayList, and EnumSet an
     * empty EnumSet of the generic element type. Any other type is instantiated reflectively, and
     * a failure there, such as for an interface like Queue, becomes IllegalArgumentException.
     */
    public static Collection<Object> newCollection(Class<?> type, Type genericType) {
        Collection<Object> collection;

        if (type == AbstractCollection.class) {
            collection = new ArrayList<>();
        } else if (type.isAssignableFrom(HashSet.class)) {
            collection = new HashSet<>();
        } else if (type.isAssignableFrom(LinkedHashSet.class)) {
            collection = new LinkedHashSet<>();
        } else if (type.isAssignableFrom(TreeSet.class)) {
            collection = new TreeSet<>();
        } else if (type.isAssignableFrom(ArrayList.class)) {
            collection = new ArrayList<>();
        } else if (type.isAssignableFrom(EnumSet.class)) {
            Type itemType;
            if (genericType instanceof ParameterizedType) {
                itemType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            } else {
                itemType = Object.class;
            }
            //noinspection unchecked,rawtypes,
            collection = EnumSet.noneOf((Class) itemType);
        } else {
            try {
                collection = (Collection<Object>) type.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("create instane error, class " + type.getName());
            }
        }

        return collection;
    }

    @Override
    public final Object toJsonValue(Object object) {
        Iterable<?> collection = (Iterable<?>) object;
        List<Object> array = new ArrayList<>();
        for (Object item : collection) {
            // Each element goes through JsonCodec.normalize, so nested values are converted
            // recursively, and iteration order is kept in the list.
            array.add(JsonCodec.normalize(item));
        }
        return array;
    }

    @Override
    public final Object fromJsonValue(Object json, Type targetType) {
        // Accepts only a value whose class is exactly the array class; anything else, including a
        // subclass, yields null.
        if (!json.getClass().equals(org.json.alipay.a_2.class)) {
            return null;
        }

        Class<?> clazz = TypeUtils.getRawClass(targetType);
        org.json.alipay.a_2 jsonArray = (org.json.alipay.a_2) json;
        Collection<Object> collection = newCollection(clazz, targetType);

        Type itemType;
        // A raw target type such as List.class has no element type and is rejected here, after the
        // collection was already created.
        if (targetType instanceof ParameterizedType) {
            itemType = ((ParameterizedType) targetType).getActualTypeArguments()[0];
        } else {
            throw new IllegalArgumentException("Does not support the implement for generics.");
        }

        for (int i = 0; i < jsonArray.a(); i++) {
            Object json_i = jsonArray.a(i);
            Object value_i = JsonDecoder.decode(json_i, itemType);
            collection.add(value_i);
        }
        return collection;
    }

    @Override
    public final boolean supports(Class<?> type) {
        return Collection.class.isAssignableFrom(type);
    }
}
