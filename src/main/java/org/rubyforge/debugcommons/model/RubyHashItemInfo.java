package org.rubyforge.debugcommons.model;

import java.util.Map;

/**
 * An entry of a hash whose key is itself an object: the entry carries the key's and the value's
 * variables.
 */
public final class RubyHashItemInfo extends RubyVariableInfo {
    private final RubyVariableInfo myKeyInfo;
    private final RubyVariableInfo myValueInfo;

    public RubyHashItemInfo(final String name, final String kind, final String value, final String type,
                            final boolean hasChildren, final String objectId, final Map<String, String> additionalTags,
                            final RubyVariableInfo keyInfo, final RubyVariableInfo valueInfo) {
        // Name, value and type describe the entry as a whole; key and value details are held
        // apart.
        super(name, kind, value, type, hasChildren, objectId, additionalTags);
        // Either info is stored as given, null included; nothing here checks.
        myKeyInfo = keyInfo;
        myValueInfo = valueInfo;
    }

    public RubyVariableInfo getKeyInfo() {
        return myKeyInfo;
    }

    public RubyVariableInfo getValueInfo() {
        return myValueInfo;
    }
}
