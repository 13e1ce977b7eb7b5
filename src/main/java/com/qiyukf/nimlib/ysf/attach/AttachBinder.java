/*
 * Reflection drives both directions. bind walks the target's class chain, finds each annotated
 * field's key and hands the JSON value, with the field's generic type, to convert. convert
 * recurses into list elements and into nested models by calling bind again. toJson walks the same
 * chain and recurses through toJsonValue. Both use keyOf, so the key bind reads is the key toJson
 * writes. A failure affects only its field: it is logged and the remaining fields still proceed.
 */
package com.qiyukf.nimlib.ysf.attach;

import com.qiyukf.module.log.UnicornLog;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachField;
import com.qiyukf.nimlib.ysf.attach.annotation.AttachTag;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills a model's fields from a JSON object. A field is bound from the key named by its
 * {@link AttachTag} or {@link AttachField}; keys that are absent leave the field as it is.
 * Nested models and lists (lists of lists too) are built and bound in turn; a String field that
 * receives a JSON array or object keeps its JSON text.
 */
public final class AttachBinder {

    public static void bind(Object target, JSONObject json) {
        if (target == null || json == null) {
            return;
        }
        // The subclass's fields are bound first, then each superclass up to, but not including,
        // Object.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = keyOf(field);
                // A key missing from the JSON leaves the field's current value, and static fields
                // are never bound.
                if (key == null || !json.has(key) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    Object value = convert(json.opt(key), field.getGenericType());
                    // A JSON null on a primitive field is skipped, so an int keeps its earlier
                    // value, while a reference field is set to null.
                    if (value != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(target, value);
                    }
                } catch (Exception e) {
                    UnicornLog.e("AttachBinder", "bind " + c.getSimpleName() + "." + field.getName() + " failed", e);
                }
            }
        }
    }

    /**
     * The reverse of bind: the annotated fields that hold a value, under their keys.
     */
    public static JSONObject toJson(Object source) {
        JSONObject json = new JSONObject();
        for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = keyOf(field);
                if (key == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // putOpt ignores null, so unset reference fields are left out; primitive
                    // fields always appear because their boxed values are never null.
                    json.putOpt(key, toJsonValue(field.get(source)));
                } catch (Exception e) {
                    UnicornLog.e("AttachBinder", "toJson " + c.getSimpleName() + "." + field.getName() + " failed", e);
                }
            }
        }
        return json;
    }

    /**
     * Lists become arrays element by element, plain values pass through, and any other object is
     * turned into a JSON object by toJson.
     */
    private static Object toJsonValue(Object value) {
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        return toJson(value);
    }

    /**
     * When a field carries both annotations, AttachTag's key wins.
     */
    private static String keyOf(Field field) {
        AttachTag tag = field.getAnnotation(AttachTag.class);
        if (tag != null) {
            return tag.key();
        }
        AttachField attachField = field.getAnnotation(AttachField.class);
        return attachField == null ? null : attachField.value();
    }

    private static Object convert(Object value, Type type) throws Exception {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // A parameterized type such as List<TemplateItem> is reduced to its raw class for the
        // checks below.
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == String.class) {
            // Any value becomes text: the number 5 gives "5", and a nested array or object keeps
            // its JSON text.
            return value.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            // Numbers are truncated (3.9 gives 3); text is trimmed first (" 42 " gives 42), and
            // other text throws, leaving the field unchanged.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (raw == long.class || raw == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (raw == double.class || raw == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
        if (raw == float.class || raw == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        }
        if (raw == boolean.class || raw == Boolean.class) {
            // Non-zero numbers are true; text is true only for "true" in any case or "1", so "yes"
            // gives false.
            return value instanceof Number ? ((Number) value).intValue() != 0
                    : "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
        }
        if (List.class.isAssignableFrom(raw)) {
            // A list accepts a JSON array or text holding one; without a type argument the
            // elements keep their raw JSON values.
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.opt(i), element));
            }
            return list;
        }
        if (raw == Object.class) {
            return value;
        }
        // Anything else is a nested model, built through its no-argument constructor (private is
        // allowed) and bound from an object or its JSON text.
        JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
        java.lang.reflect.Constructor<?> constructor = raw.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object nested = constructor.newInstance();
        bind(nested, object);
        return nested;
    }
}
