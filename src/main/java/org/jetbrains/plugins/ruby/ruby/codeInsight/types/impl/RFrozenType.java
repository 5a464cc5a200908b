package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RIntersectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RUnionType;

/**
 * A frozen value (after #freeze, or a string literal under frozen_string_literal: true): the same
 * members as the wrapped type.
 */
public class RFrozenType extends RDelegatedType {
  public RFrozenType(@NotNull RType originalType) {
    super(originalType);
  }

  @Override
  public String getName() {
    // The original's names, so freezing does not show in presented names; only toString marks it.
    return myOriginalType.getName();
  }

  @Override
  public String getPresentableName() {
    return myOriginalType.getPresentableName();
  }

  /**
   * True when the type is frozen; a union is frozen only when both sides are, an intersection
   * when either is.
   */
  public static boolean isFrozenType(@Nullable RType type) {
    // Null and any other type give false.
    if (type instanceof RFrozenType) return true;
    if (type instanceof RUnionType) {
      // Frozen String | Integer is not frozen: the value may be the unfrozen side.
      return isFrozenType(((RUnionType)type).getType1()) && isFrozenType(((RUnionType)type).getType2());
    }
    if (type instanceof RIntersectionType) {
      // A value of an intersection is both types at once, so one frozen side is enough.
      return isFrozenType(((RIntersectionType)type).getType1()) || isFrozenType(((RIntersectionType)type).getType2());
    }
    return false;
  }

  /**
   * The type without its frozen wrappers, inside unions and intersections too.
   */
  @NotNull
  public static RType cleanFrozenStatus(@NotNull RType type) {
    // Recurses, so nested wrappers all go: frozen(frozen(String)) gives String.
    if (type instanceof RFrozenType) return cleanFrozenStatus(((RFrozenType)type).getOriginalType());
    if (type instanceof RUnionType) {
      RType type1 = ((RUnionType)type).getType1();
      RType type2 = ((RUnionType)type).getType2();
      RType clean1 = cleanFrozenStatus(type1);
      RType clean2 = cleanFrozenStatus(type2);
      // Returns the same object when neither side changed, so no new union is built and callers
      // can compare by reference.
      return clean1 == type1 && clean2 == type2 ? type : RUnionTypeImpl.createUnionType(clean1, clean2);
    }
    if (type instanceof RIntersectionType) {
      RType type1 = ((RIntersectionType)type).getType1();
      RType type2 = ((RIntersectionType)type).getType2();
      RType clean1 = cleanFrozenStatus(type1);
      RType clean2 = cleanFrozenStatus(type2);
      // Same rule as for unions: the original object when nothing was frozen.
      return clean1 == type1 && clean2 == type2 ? type : RIntersectionTypeImpl.createIntersectionType(clean1, clean2);
    }
    return type;
  }

  @Override
  public String toString() {
    return "frozen " + myOriginalType;
  }
}
