package org.rubyforge.debugcommons.model;

import java.util.List;

/**
 * The kind of place a frame stopped at (a method, a block or the leaving of a method) with the ids
 * of the methods on the way to it.
 */
public final class RubySuspensionLocation {
    /** Ordinals are the debugger's type numbers. */
    public enum Type { METHOD, BLOCK, LEAVE }

    private final List<String> myLocationMethods;
    private final Type myType;

    public RubySuspensionLocation(final List<String> locationMethods, final Type type) {
        // The list is stored as given, not copied, so later changes to it show through
        // getLocationMethods.
        myLocationMethods = locationMethods;
        myType = type;
    }

    public List<String> getLocationMethods() {
        return myLocationMethods;
    }

    public Type getType() {
        return myType;
    }
}
