/*
 * Holds a relationship between a source and a target Ruby class, with an optional association in
 * each direction; the constructor sets all four fields once and each getter returns its field
 * unchanged.
 */
package com.intellij.diagram.rails.associations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Represents a relationship between two RClass items with optional Association objects.
 */
public class AssociationRelationship {
    private final RClass mySourceClass;
    private final RClass myTargetClass;
    /**
     * May be null when no association runs from source to target, so callers of getAssociation
     * must check before use.
     */
    private final Association myAssociation;
    /**
     * Association running the other way, from target back to source; it can be null on its own
     * even when myAssociation is set.
     */
    private final Association myReverseAssociation;

    public AssociationRelationship(@NotNull RClass source, @NotNull RClass target,
                                  @Nullable Association association,
                                  @Nullable Association reverseAssociation) {
        mySourceClass = source;
        myTargetClass = target;
        myAssociation = association;
        myReverseAssociation = reverseAssociation;
    }

    @SuppressWarnings("UnusedDeclaration")
    public RClass getSourceClass() {
        return mySourceClass;
    }

    @SuppressWarnings("UnusedDeclaration")
    public RClass getTargetClass() {
        return myTargetClass;
    }

    @Nullable
    @SuppressWarnings("UnusedDeclaration")
    public Association getAssociation() {
        return myAssociation;
    }

    @Nullable
    @SuppressWarnings("UnusedDeclaration")
    public Association getReverseAssociation() {
        return myReverseAssociation;
    }
}
