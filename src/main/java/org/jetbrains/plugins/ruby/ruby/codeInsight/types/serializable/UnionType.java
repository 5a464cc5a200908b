/*
 * Holds a group of alternative types and resolves them into one combined RType. The collection
 * passed in is kept as given. SerializableTypeUtil reads it through getTypes to write its size and
 * then each member.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

class UnionType extends SerializableType {

  @NotNull
  private final Collection<SerializableType> myTypes;

  UnionType(@NotNull Collection<SerializableType> types) {
    myTypes = types;
  }

  @NotNull
  public Collection<SerializableType> getTypes() {
    return myTypes;
  }

  @Override
  @NotNull
  public RType resolve(@NotNull Project project,
                       @Nullable RType selfType,
                       @Nullable PsiElement invocationPoint,
                       @Nullable Symbol anchor,
                       @Nullable RPsiElement context) {
    // Each member resolves in the same context, and the results fold pairwise with
    // RTypeUtil.union, so {TRUE, FALSE} becomes the union of the two resolved types; an empty
    // collection gives REmptyType.INSTANCE.
    return myTypes.stream()
                  .map(it -> it.resolve(project, selfType, invocationPoint, anchor, context))
                  .reduce(RTypeUtil::union)
                  .orElse(REmptyType.INSTANCE);
  }

  @NotNull
  @Override
  public SerializableTypeKind getKind() {
    return SerializableTypeKind.UNION;
  }

  @Override
  public String toString() {
    // Members' string forms are joined with commas here, while getPresentableName below joins them
    // with " or ".
    return StreamEx.of(myTypes).joining(",");
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return StreamEx.of(myTypes).joining(" or ");
  }
}
