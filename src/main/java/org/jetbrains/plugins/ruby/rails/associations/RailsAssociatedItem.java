/*
 * Rails-side associated item that wraps one Ruby class, with equality and hash defined by that
 * class so that items for the same class act as the same map key. Its factory is the shared Rails
 * association factory.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public final class RailsAssociatedItem extends AssociatedItem {
    private final RClass myRClass;
    private final AssociationFactory myFactory = RailsAssociationFactory.getInstance();

    /**
     * Package-private, so instances come from the Rails factory's createFromClass.
     */
    RailsAssociatedItem(@NotNull RClass rClass) {
        myRClass = rClass;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        // Exact class comparison means an item of another type never equals this one, even when it
        // wraps the same class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RailsAssociatedItem item = (RailsAssociatedItem)obj;
        return myRClass.equals(item.myRClass);
    }

    @Override
    public @NotNull RClass getRClass() {
        return myRClass;
    }

    @Override
    public AssociationFactory getFactory() {
        return myFactory;
    }

    @Override
    public int hashCode() {
        return myRClass.hashCode();
    }
}
