/*
 * Association parsed from one Rails association call, owned by the item that declares it. The
 * constructor reads the name, target class path, polymorphic flag and the as and through options
 * from the call once. The getters then return these stored values, while resolved and through
 * models are computed anew on each request. Identity is the call itself.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import com.intellij.openapi.module.Module;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.Association;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.AssociationCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RailsAssociation extends Association {
    private final AssociationFactory myFactory = RailsAssociationFactory.getInstance();
    private final Module myModule;

    private String myName;
    private final RCall myRCall;
    private final AssociatedItem myModel;
    private String myClassName;
    private boolean myIsPolymorphic;

    @Nullable
    private String myAs = null;

    @Nullable
    private String myThrough = null;

    public RailsAssociation(@NotNull Module module, AssociatedItem from, @NotNull RCall call) {
        myModule = module;
        myModel = from;
        myRCall = call;
        init();
    }

    @Override
    public int hashCode() {
        return myRCall.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        // Requires an exact class match, so subclasses never equal a RailsAssociation. Equality
        // and hash both rest on the call.
        if (o.getClass() != RailsAssociation.class) return false;

        return (myRCall.equals(((RailsAssociation)o).myRCall));
    }

    /**
     * Runs from the constructor after the call field is set, because every step reads the call
     * through getRCall.
     */
    private void init() {
        RCall call = getRCall();
        myName = AssociationCallType.getName(call);
        myClassName = AssociationCallType.getClassNameFqn(call).getFullPath();
        myIsPolymorphic = AssociationCallType.isPolymorphic(call);
        myAs = AssociationCallType.getAs(call);
        myThrough = AssociationCallType.getThrough(call);
    }

    @Override
    public AssociationFactory getFactory() {
        return myFactory;
    }

    @Override
    public String getName() {
        // An absent name becomes an empty string rather than null.
        return myName != null ? myName : "";
    }

    @Override
    public AssociatedItem getItem() {
        return myModel;
    }

    @Override
    public @NotNull List<AssociatedItem> getResolvedItems() {
        // Copies the resolved models into a new list, so callers can change the result without
        // affecting the association.
        return new ArrayList<>(resolveToModels());
    }

    @Override
    public @NotNull RCall getRCall() {
        return myRCall;
    }

    @Override
    public String getClassName() {
        return myClassName;
    }

    @Override
    public @NotNull List<AssociatedItem> getThroughModels() {
        if (myThrough != null) {
            // Looks up the models named by the through option, passing a fresh empty set, and
            // wraps each one as an item through the Rails factory. Without a through option the
            // list is empty.
            return ContainerUtil.map(AssociationsUtil.findThroughModels(myModule, getRCall(), myThrough, new HashSet<>()), myFactory::createAssociatedItem);
        }
        return Collections.emptyList();
    }

    @Override
    public String getAs() {
        return myAs;
    }

    @Override
    public boolean isPolymorphic() {
        return myIsPolymorphic;
    }
}
