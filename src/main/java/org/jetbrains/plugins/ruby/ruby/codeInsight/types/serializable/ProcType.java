/*
 * Describes a Proc value from a type that self is bound to inside the block and a signature of
 * parameter and return types. resolve turns each part into an RType with the caller's context and
 * builds an RProcType from them. getPresentableName gives a short "Proc<...>" form, and toString
 * gives a fuller debug form. The accessor methods expose the same parts as serializable types
 * without resolving them.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RProcType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

class ProcType extends SerializableType
  implements org.jetbrains.plugins.ruby.ruby.codeInsight.types.ProcType<SerializableType> {

  @NotNull
  private final SerializableType mySelfType;
  @NotNull
  private final RSignature mySignature;

  ProcType(@NotNull SerializableType selfType,
                  @NotNull RSignature signature) {
    mySelfType = selfType;
    mySignature = signature;
  }

  @NotNull
  public SerializableType getSelfType() {
    return mySelfType;
  }

  @NotNull
  public RSignature getSignature() {
    return mySignature;
  }

  @NotNull
  @Override
  SerializableTypeKind getKind() {
    return SerializableTypeKind.PROC;
  }

  @NotNull
  @Override
  public RType resolve(@NotNull Project project,
                       @Nullable RType selfType,
                       @Nullable PsiElement invocationPoint,
                       @Nullable Symbol anchor,
                       @Nullable RPsiElement nestingContext) {
    // The outer type is always looked up by the fully qualified name "Proc", whatever the
    // signature holds.
    RType ownType = RTypeFactory.createTypeByFQN(project, "Proc");
    // Stays null when the bound self is the EMPTY instance, so the result then has no self
    // binding. This is a reference comparison, so only that exact instance counts as empty.
    RType mySelfRType = null;
    if (mySelfType != SerializableTypeUtil.EMPTY) {
      mySelfRType = mySelfType.resolve(project, selfType, invocationPoint, anchor, nestingContext);
    }

    // Parameters resolve in signature order with the outer selfType, not the proc's own bound
    // self; an empty parameter list gives an empty list.
    List<RType> parameters = ContainerUtil.map(mySignature.getParameterTypes(), (type) -> {
      return type.type.resolve(project, selfType, invocationPoint, anchor, nestingContext);
    });

    // The return type is resolved even when it is the EMPTY instance. Only getPresentableName
    // skips it.
    RType ret = mySignature.getReturnType().resolve(project, selfType, invocationPoint, anchor, nestingContext);

    return new RProcType(ownType, mySelfRType, parameters, ret);
  }

  @NotNull
  @Override
  public String toString() {
    return String.format("Proc[bind=%s, %s]", mySelfType.toString(), mySignature.toString());
  }

  @NotNull
  @Override
  public String getPresentableName() {
    // Example: parameters Integer and String with return Fixnum give "Proc<Integer, String =>
    // Fixnum>". No parameters and an EMPTY return give "Proc<>".
    StringBuilder sb = new StringBuilder("Proc<");
    final List<RSignature.TypedArgument> types = mySignature.getParameterTypes();
    for (int i = 0; i < types.size(); i++) {
      sb.append(types.get(i).type.getPresentableName());
      // The separator goes only between items, never after the last one.
      if (i + 1 < types.size()) {
        sb.append(", ");
      }
    }
    if (mySignature.getReturnType() != SerializableTypeUtil.EMPTY) {
      sb.append(" => ").append(mySignature.getReturnType().getPresentableName());
    }
    sb.append(">");
    return sb.toString();
  }

  @Nullable
  @Override
  public SerializableType getSelfBindType() {
    // Unlike resolve, this returns the EMPTY instance as it is rather than null.
    return mySelfType;
  }

  @NotNull
  @Override
  public List<SerializableType> getParameterTypes() {
    return ContainerUtil.map(mySignature.getParameterTypes(), argument -> argument.type);
  }

  @NotNull
  @Override
  public SerializableType getReturnType() {
    return mySignature.getReturnType();
  }
}
