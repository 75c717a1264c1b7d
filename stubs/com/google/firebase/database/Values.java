// Part of the Firebase Realtime Database stand-in (not a Firebase class): turns Java values and model objects into
// the stored form and back, and holds Firebase's ordering of keys and values.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Values {
    // Keys that are integers come first, numerically; then the other keys as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    // Firebase value order: null, booleans, numbers, strings, then maps.
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA - rankB;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    // The stored value at a path below a node, or null.
    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    // Puts a stored value (null removes it) at a path below a map: walks down, creating (or replacing leaves with)
    // maps on the way; parents left empty disappear.
    @SuppressWarnings("unchecked")
    static void put(Map<String, Object> root, List<String> path, Object stored) {
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = root;
        for (String segment : path.subList(0, path.size() - 1)) {
            parents.add(node);
            Object next = node.get(segment);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(segment, next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (stored == null) {
            node.remove(last);
        } else {
            node.put(last, stored);
        }
        // Parents left empty disappear.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    // A fresh copy of a stored value (maps are copied, leaves are immutable).
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    // Java value -> stored form (String, Long, Double, Boolean or a map of those); null for nothing.
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Every key becomes text through String.valueOf here, whereas Firebase's own
                // mapper throws a DatabaseException for a map whose keys are not strings.
                putStored(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putStored(map, String.valueOf(i), list.get(i));
            }
        } else {
            // A model object: its public getters, then its public fields.
            for (Method method : value.getClass().getMethods()) {
                String name = getterProperty(method);
                if (name != null) {
                    putStored(map, name, invoke(method, value));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !map.containsKey(field.getName())) {
                    try {
                        putStored(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException(e.toString());
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putStored(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            map.put(key, stored);
        }
    }

    // getIsLive() -> "isLive", isReady() -> "ready"; null when the method is not a getter.
    private static String getterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        if (name.startsWith("get") && name.length() > 3) {
            return property(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2) {
            return property(name.substring(2));
        }
        return null;
    }

    private static String property(String rest) {
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    // Stored value -> the asked type, failing the way Firebase does on a wrong type.
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Object result;
        if (type == String.class || type == Boolean.class || type == boolean.class) {
            Class<?> wanted = type == String.class ? String.class : Boolean.class;
            if (!wanted.isInstance(value)) {
                throw failed(value, type);
            }
            result = value;
        } else if (type == Integer.class || type == int.class) {
            // A long outside the 32-bit range wraps silently through intValue() here, whereas
            // Firebase throws a DatabaseException for a numeric value out of 32-bit integer range.
            result = number(value, type).intValue();
        } else if (type == Long.class || type == long.class) {
            result = number(value, type).longValue();
        } else if (type == Double.class || type == double.class) {
            result = number(value, type).doubleValue();
        } else if (type.isInstance(value)) {
            result = value;
        } else if (value instanceof Map) {
            result = toModel((Map<?, ?>) value, type);
        } else {
            throw failed(value, type);
        }
        return (T) result;
    }

    private static Number number(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            throw failed(value, type);
        }
        return (Number) value;
    }

    private static DatabaseException failed(Object value, Class<?> type) {
        String name = type == String.class ? "String" : type.getName();
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + name);
    }

    // Map -> model: public no-arg constructor, then a setter, else a public field, for each known key.
    private static <T> T toModel(Map<?, ?> map, Class<T> type) {
        T model;
        try {
            model = type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a public no-argument constructor");
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = (String) entry.getKey();
            Method setter = findSetter(type, key);
            if (setter != null) {
                invoke(setter, model, convert(entry.getValue(), setter.getParameterTypes()[0]));
                continue;
            }
            try {
                Field field = type.getField(key);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(model, convert(entry.getValue(), field.getType()));
                }
            } catch (NoSuchFieldException e) {
                // Unknown keys are ignored.
            } catch (IllegalAccessException e) {
                throw new DatabaseException(e.toString());
            }
        }
        return model;
    }

    private static Method findSetter(Class<?> type, String key) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers()) && property(name.substring(3)).equals(key)) {
                return method;
            }
        }
        return null;
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new DatabaseException(e.getCause().toString());
        } catch (IllegalAccessException e) {
            throw new DatabaseException(e.toString());
        }
    }
}
