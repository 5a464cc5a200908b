/*
 * Constant holder that lists the four Rails call kinds treated as associations and the association
 * kinds that refer to a single record.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.plugins.ruby.rails.codeInsight.RailsCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class RailsAssociationsCallTypes {
    private RailsAssociationsCallTypes() {
    }

    public static final Set<RubyCallType> TYPES = ContainerUtil.immutableSet(
            RailsCallTypeProvider.HAS_MANY_CALL,
            RailsCallTypeProvider.HAS_AND_BELONGS_TO_MANY_CALL,
            RailsCallTypeProvider.HAS_ONE_CALL,
            RailsCallTypeProvider.BELONGS_TO_CALL
    );

    public static final Set<AssociationType> SINGULAR_ASSOCIATIONS;

    static {
        // BELONGS_TO and HAS_ONE point at one record, while the many-valued kinds are left out.
        // The set is wrapped read-only so shared users cannot change it.
        EnumSet<AssociationType> singularAssociations = EnumSet.of(AssociationType.BELONGS_TO, AssociationType.HAS_ONE);
        SINGULAR_ASSOCIATIONS = Collections.unmodifiableSet(singularAssociations);
    }
}
