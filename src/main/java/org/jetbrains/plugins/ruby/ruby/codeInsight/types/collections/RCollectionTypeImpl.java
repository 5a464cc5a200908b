/*
 * Models a collection whose items all share one item type, layered over a base type held by
 * RDelegatedType. Indexing and iteration both return that same item type. Names render as
 * base<item> unless the item type is the empty-type singleton, in which case only the base name
 * appears.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;

public class RCollectionTypeImpl extends RCollectionTypeBase {
  @NotNull
  protected final RType myItemType;

  public RCollectionTypeImpl(
    @NotNull RType baseType,
    @NotNull RType itemType) {
    super(baseType);
    myItemType = itemType;
  }

  @Override
  @NotNull
  public RType getIndexType() {
    return myItemType;
  }

  @Override
  @NotNull
  public RType getEachType() {
    return myItemType;
  }

  @Override
  @Nullable
  public String getName() {
    // This is an identity check against the singleton, not equals. For example, a base named Array
    // with item String gives "Array<String>", while an empty item gives just "Array".
    if (myItemType != REmptyType.INSTANCE) {
      //noinspection HardCodedStringLiteral
      return String.format("%s<%s>", myOriginalType.getName(), myItemType.getName());
    } else {
      return myOriginalType.getName();
    }
  }

  @Override
  @Nullable
  public String getPresentableName() {
    if (myItemType != REmptyType.INSTANCE) {
      return String.format("%s<%s>", myOriginalType.getPresentableName(), myItemType.getPresentableName());
    } else {
      return myOriginalType.getPresentableName();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class match stops a subclass instance from equalling this one. super.equals
    // compares the delegated part before the item type is checked.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RCollectionTypeImpl type = (RCollectionTypeImpl)o;

    return Objects.equals(myItemType, type.myItemType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myItemType);
  }
}
