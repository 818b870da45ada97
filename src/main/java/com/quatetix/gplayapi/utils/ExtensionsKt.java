/*
 * Walks nested Map and List structures along a path of keys and indexes, and keeps a table of
 * per-type fallback values keyed by class reference. At each step a Map node is looked up by the
 * key and a List node by an Integer key. Any other node, including null, ends the walk.
 */
package com.quatetix.gplayapi.utils;

import java.util.List;
import java.util.Map;

import unnamed.ActivityContract;
import unnamed.ClassReference;
import unnamed.CollectionOps;
import unnamed.EmptyValue;
import unnamed.MapsKt;
import unnamed.Pair;
import unnamed.ReflectionCompat;

public final class ExtensionsKt {
    /**
     * Maps the class references for boolean, String, int, long, double and List to false, "", 0,
     * 0L, 0.0 and EmptyValue.INSTANCE.
     */
    public static final Map<ClassReference, Object> defaults = MapsKt.mapOf(
            new Pair(ReflectionCompat.createReflection(boolean.class), Boolean.FALSE),
            new Pair(ReflectionCompat.createReflection(String.class), ""),
            new Pair(ReflectionCompat.createReflection(int.class), 0),
            new Pair(ReflectionCompat.createReflection(long.class), 0L),
            new Pair(ReflectionCompat.createReflection(double.class), 0.0),
            new Pair(ReflectionCompat.createReflection(List.class), EmptyValue.INSTANCE)
    );

    public static final <T> T default_() {
        Map<ClassReference, Object> map = defaults;
        throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }

    public static final <T> T dig(Object node, Object... path) {
        for (Object key : path) {
            if (node instanceof Map) {
                node = ((Map) node).get(key);
            } else if (node instanceof List) {
                Integer index = key instanceof Integer ? (Integer) key : null;
                // A non-Integer key on a list makes the node null, so the next step ends the walk.
                // For example, path ("a", "x") over {"a": [1, 2]} gives null at the list step.
                node = index != null ? CollectionOps.getOrNull(index.intValue(), (List<?>) node) : null;
            } else {
                Map<ClassReference, Object> map = defaults;
                throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
            }
        }
        throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }

    /**
     * Uses the same walk as dig, but returns defaultValue as soon as a step meets a node that is
     * neither a Map nor a List.
     */
    public static final <T> T digOrDefault(Object node, T defaultValue, Object... path) {
        for (Object key : path) {
            if (node instanceof Map) {
                node = ((Map) node).get(key);
            } else if (node instanceof List) {
                Integer index = key instanceof Integer ? (Integer) key : null;
                node = index != null ? CollectionOps.getOrNull(index.intValue(), (List<?>) node) : null;
            } else {
                // For example, path ("a", "b") over {"a": null}: step one gives null, so step two
                // returns defaultValue. A missing map key also yields null, but it reaches this
                // branch only if more path keys follow.
                return defaultValue;
            }
        }
        ActivityContract.fail("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
        return null;
    }
}
