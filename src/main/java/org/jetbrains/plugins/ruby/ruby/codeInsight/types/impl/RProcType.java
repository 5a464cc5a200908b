/*
 * Describes a callable Proc type made of an optional self type, a list of parameter types and a
 * return type, layered over a delegated original type. Names are built from the parts, and
 * equality compares the delegated type plus all three parts.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public class RProcType extends RDelegatedType {

  @Nullable
  private final RType mySelfType;
  @NotNull
  private final List<RType> myParameterTypes;
  @NotNull
  private final RType myReturnType;

  public RProcType(@NotNull RType originalType, @Nullable RType selfType, @NotNull List<RType> paramTypes, @NotNull RType returnType) {
    super(originalType);
    mySelfType = selfType;
    myParameterTypes = paramTypes;
    myReturnType = returnType;
  }

  @Nullable
  public RType getSelfType() {
    return mySelfType;
  }

  @NotNull
  public List<RType> getParameterTypes() {
    return myParameterTypes;
  }

  @NotNull
  public RType getReturnType() {
    return myReturnType;
  }


  /**
   * Joins the parameter names with ", " before the arrow; for example, parameters [Integer,
   * String] and return Boolean give "Proc[Integer, String->Boolean]", and no parameters gives
   * "Proc[->Boolean]".
   */
  @Nullable
  @Override
  public String getName() {
    return "Proc[" +
           StringUtil.join(myParameterTypes, RType::getName, ", ") +
           "->" +
           myReturnType.getName() +
           "]";
  }

  @Nullable
  @Override
  public String getPresentableName() {
    return "Proc[" +
           StringUtil.join(myParameterTypes, RType::getPresentableName, ", ") +
           "->" +
           myReturnType.getPresentableName() +
           "]";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The delegated original type must also match, so two procs with the same signature over
    // different originals are not equal.
    if (!super.equals(o)) return false;
    RProcType type = (RProcType)o;
    // The self type may be null, hence the null-tolerant comparison; the parameter list compares
    // in order, element by element.
    return Objects.equals(mySelfType, type.mySelfType) &&
           myParameterTypes.equals(type.myParameterTypes) &&
           myReturnType.equals(type.myReturnType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), mySelfType, myParameterTypes, myReturnType);
  }

}
