/*
 * Describes a container type built from two serializable parts: the collection itself and the type
 * of its elements. resolve resolves both parts with the same five context arguments and wraps the
 * two results in an RCollectionTypeImpl. Index lookups and each-iteration both report the single
 * element type, so elements are never told apart by position.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections.RCollectionTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

class CollectionType extends SerializableType implements org.jetbrains.plugins.ruby.ruby.codeInsight.types.CollectionType<SerializableType> {
  @NotNull private final SerializableType myCollectionType;
  @NotNull private final SerializableType myElementType;

  @NotNull
  public SerializableType getCollectionType() {
    return myCollectionType;
  }

  @NotNull
  public SerializableType getElementType() {
    return myElementType;
  }

  CollectionType(@NotNull final SerializableType collectionType, @NotNull final SerializableType elementType) {
    myCollectionType = collectionType;
    myElementType = elementType;
  }

  @Override
  public String toString() {
    // The presentable name reuses this text, and each part prints through its own toString, so a
    // fully qualified Array holding String gives "::Array<::String>".
    return String.format("%s<%s>", myCollectionType.toString(), myElementType.toString());
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return toString();
  }

  @NotNull
  @Override
  public SerializableTypeKind getKind() {
    return SerializableTypeKind.COLLECTION;
  }

  @NotNull
  @Override
  public RType resolve(@NotNull final Project project,
                       @Nullable final RType selfType,
                       @Nullable final PsiElement invocationPoint,
                       @Nullable final Symbol anchor,
                       @Nullable final RPsiElement nestingContext) {

    // The collection part is resolved before the element part, and neither result is checked, so
    // an unresolvable part is passed on as whatever its resolve returns.
    return new RCollectionTypeImpl(
      myCollectionType.resolve(project, selfType, invocationPoint, anchor, nestingContext),
      myElementType.resolve(project, selfType, invocationPoint, anchor, nestingContext));
  }

  @NotNull
  @Override
  public SerializableType getIndexType() {
    return myElementType;
  }

  @NotNull
  @Override
  public SerializableType getEachType() {
    return myElementType;
  }
}
