package org.rubyforge.debugcommons.model;

import java.util.Map;

/**
 * A variable as the debugger lists it: name, kind (local, instance, global, constant, ...), the
 * value's text and class, whether it has children and the object's id. Attributes the reader does
 * not know are kept as additional tags (such as a collection's size).
 */
public class RubyVariableInfo {
    private final String myName;
    private final String myKind;
    /**
     * May be null; RubyVariable shows a null value as nil.
     */
    private final String myValue;
    private final String myType;
    /**
     * RubyValue asks the debugger for children only when this is true.
     */
    private final boolean myHasChildren;
    private final String myObjectId;
    /**
     * Attributes beyond the six known ones, in document order. Null for the key and value parts of
     * a hash entry, which VariablesReader makes without tags.
     */
    private final Map<String, String> myAdditionalTags;

    public RubyVariableInfo(final String name, final String kind, final String value, final String type,
                            final boolean hasChildren, final String objectId, final Map<String, String> additionalTags) {
        myName = name;
        myKind = kind;
        myValue = value;
        myType = type;
        myHasChildren = hasChildren;
        myObjectId = objectId;
        myAdditionalTags = additionalTags;
    }

    public String getName() {
        return myName;
    }

    public String getKind() {
        return myKind;
    }

    public String getValue() {
        return myValue;
    }

    public String getType() {
        return myType;
    }

    public boolean hasChildren() {
        return myHasChildren;
    }

    public String getObjectId() {
        return myObjectId;
    }

    public Map<String, String> getAdditionalTags() {
        return myAdditionalTags;
    }
}
