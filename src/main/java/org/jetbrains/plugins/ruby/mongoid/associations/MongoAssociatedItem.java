/*
 * Wraps a Ruby class as an association endpoint whose identity is just that class. Equality and
 * hashing both delegate to the wrapped RClass, so two items built for the same class are
 * interchangeable in sets and maps.
 */
package org.jetbrains.plugins.ruby.mongoid.associations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.associations.AssociatedItem;
import org.jetbrains.plugins.ruby.associations.AssociationFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public final class MongoAssociatedItem extends AssociatedItem {
  @NotNull
  private final RClass myRClass;

  /**
   * Taken from the factory singleton in the constructor, so every item shares one factory
   * instance; it plays no part in equality.
   */
  private final AssociationFactory myFactory;

  MongoAssociatedItem(@NotNull final RClass rClass) {
    myFactory = MongoAssociationFactory.getInstance();
    myRClass = rClass;
  }

  @Override
  public boolean equals(@Nullable final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MongoAssociatedItem that = (MongoAssociatedItem)o;

    return myRClass.equals(that.myRClass);
  }

  @Override
  @NotNull
  public RClass getRClass() {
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
