/*
 * Enumerates association kinds, each carrying a cardinality string, and maps call names to
 * constants without regard to case. HAS_MANY and HAS_ONE are the only kinds that accept a through
 * option.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum AssociationType {
    // call type                     cardinality
    BELONGS_TO("1"),
    HAS_AND_BELONGS_TO_MANY("0..*"),
    HAS_MANY("0..*"),
    HAS_ONE("0..1"),
    EMBEDS_ONE("1"),
    EMBEDDED_IN("1"),
    EMBEDS_MANY("n"),
    UNDEFINED("");

    private final String myType;

    /**
     * Read-only set behind allowsThrough. It is filled in the static block from an EnumSet, so
     * membership checks on it are cheap.
     */
    public static final Set<AssociationType> ASSOCIATIONS_TYPES_WITH_THROUGH;

    static {
        EnumSet<AssociationType> associationsCallTypesWithThrough = EnumSet.of(HAS_MANY, HAS_ONE);
        ASSOCIATIONS_TYPES_WITH_THROUGH = Collections.unmodifiableSet(associationsCallTypesWithThrough);
    }

    AssociationType(String type) {
        myType = type;
    }

    public String getType() {
        return myType;
    }

    public String toString() {
        // Lower-cases the constant name, so HAS_MANY prints as has_many, which is also a form get
        // accepts back.
        return StringUtil.toLowerCase(super.toString());
    }

    public static AssociationType get(String name) {
        // Null maps to UNDEFINED. Any other name is upper-cased and passed to valueOf, so
        // "has_many" gives HAS_MANY but an unknown name such as "foo" makes valueOf throw
        // IllegalArgumentException.
        return name != null ? valueOf(StringUtil.toUpperCase(name)) : UNDEFINED;
    }

    public boolean allowsThrough() {
        return ASSOCIATIONS_TYPES_WITH_THROUGH.contains(this);
    }
}
