/*
 * Rails implementation of the association factory, built as a lazily created singleton. It wraps
 * model classes as Rails items and reports whether a class is a Rails model. It builds an
 * association only from a call that passes the validity check and belongs to a module. The call
 * types it recognises, and which association kinds are singular, come from the shared constants
 * holder.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public class RailsAssociationFactory extends AssociationFactory {
    private static final Set<RubyCallType> TYPES = RailsAssociationsCallTypes.TYPES;
    private static final Set<AssociationType> SINGULAR_ASSOCIATIONS = RailsAssociationsCallTypes.SINGULAR_ASSOCIATIONS;

    private RailsAssociationFactory() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that one-time creation thread-safe.
     */
    private static class InstanceHolder {
        public static final RailsAssociationFactory INSTANCE = new RailsAssociationFactory();
    }

    public static RailsAssociationFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public @NotNull AssociatedItem createFromClass(@NotNull RClass rClass) {
        return new RailsAssociatedItem(rClass);
    }

    @Override
    public boolean isApplicable(@Nullable RClass rClass) {
        // A class is applicable only when it resolves to a Rails model; a null class is passed
        // straight on to that check.
        return RailsModel.fromClass(rClass) != null;
    }

    @Override
    @Nullable
    public Association createAssociation(AssociatedItem from, RCall call) {
        if (!isValidCall(call)) {
            return null;
        }

        // The association keeps this module to look up through models later, so a call outside any
        // module produces no association.
        Module module = ModuleUtilCore.findModuleForPsiElement(call);
        if (module == null) {
            return null;
        }

        return new RailsAssociation(module, from, call);
    }

    @Override
    public Set<RubyCallType> getCallTypes() {
        return TYPES;
    }

    @Override
    public Set<AssociationType> getSingularCallTypes() {
        return SINGULAR_ASSOCIATIONS;
    }
}
