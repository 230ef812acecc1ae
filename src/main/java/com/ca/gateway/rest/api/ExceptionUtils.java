/*
 * Walks a throwable's chain of causes. getCauseIfCausedBy returns the first link of a given type,
 * causedBy turns that result into a boolean, and unnestToRoot follows the chain to its last link.
 */
package com.ca.gateway.rest.api;

public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** @return true if the throwable or one of its causes is of the given type */
    public static boolean causedBy(Throwable throwable, Class<? extends Throwable> type) {
        return getCauseIfCausedBy(throwable, type) != null;
    }

    /** @return the first of the throwable and its causes that is of the given type, or null */
    public static <T extends Throwable> T getCauseIfCausedBy(Throwable throwable, Class<T> type) {
        // The walk stops at a null cause or at a throwable that names itself as its cause.
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (type.isInstance(t)) return type.cast(t);
        }
        return null;
    }

    /** @return the innermost cause of the throwable */
    public static Throwable unnestToRoot(Throwable throwable) {
        // The throwable must not be null; a throwable without a cause is returned as its own root.
        Throwable root = throwable;
        while (root.getCause() != null && root.getCause() != root) root = root.getCause();
        return root;
    }
}
