/*
 * Holds one type name and turns it into an RType. resolve compares this object with the
 * SerializableTypeUtil constants for empty, true, false, nil and string, and the first match
 * chooses a dedicated factory. Any other name is looked up by fully qualified name in the project,
 * with the invocation point as context.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

class FullyQualifiedType extends SerializableType {
  @NotNull
  private final String myType;

  FullyQualifiedType(@NotNull final String type) {
    myType = type;
  }

  @NotNull
  public String getType() {
    return myType;
  }

  @NotNull
  @Override
  public RType resolve(@NotNull final Project project,
                       @Nullable final RType selfType,
                       @Nullable final PsiElement invocationPoint,
                       @Nullable final Symbol anchor,
                       @Nullable final RPsiElement nestingContext) {
    // The empty constant maps to the shared REmptyType and needs neither the project nor the
    // context.
    if (equals(SerializableTypeUtil.EMPTY)) {
      return REmptyType.INSTANCE;
    }
    if (equals(SerializableTypeUtil.TRUE)) {
      return RTypeFactory.createTrueType(project);
    }
    if (equals(SerializableTypeUtil.FALSE)) {
      return RTypeFactory.createFalseType(project);
    }
    if (equals(SerializableTypeUtil.NIL)) {
      return RTypeFactory.createNilType(project);
    }
    if (equals(SerializableTypeUtil.STRING)) {
      // A null or non-RPsiElement invocation point fails the instanceof test and falls back to the
      // project-based string type.
      return invocationPoint instanceof RPsiElement ? RTypeFactory.createStringType((RPsiElement)invocationPoint) : RTypeFactory.createStringType(project);
    }
    return RTypeFactory.createTypeByFQN(project, myType, invocationPoint);
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return myType;
  }

  @Override
  public String toString() {
    // Stored "Foo::Bar" prints here as "::Foo::Bar" but as "Foo::Bar" through getPresentableName.
    return "::" + myType;
  }

  @NotNull
  @Override
  public SerializableTypeKind getKind() {
    return SerializableTypeKind.FULLY_QUALIFIED;
  }
}
