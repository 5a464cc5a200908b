package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.MethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * The signature of a Ruby method seen from Java: its name, with no parameter types, since Ruby
 * arguments have none. Signatures of methods with the same name and argument count are equal.
 */
public class RubyPsiMethodSignature implements MethodSignature {
  private final RMethod myMethod;

  public RubyPsiMethodSignature(@NotNull RMethod method) {
    myMethod = method;
  }

  @Override
  public String getName() {
    return myMethod.getName();
  }

  @Override
  public PsiType[] getParameterTypes() {
    // Ruby arguments carry no types, so equals compares the argument count instead.
    return PsiType.EMPTY_ARRAY;
  }

  @Override
  public PsiSubstitutor getSubstitutor() {
    return PsiSubstitutor.EMPTY;
  }

  private int getArgumentCount() {
    return myMethod.getArguments().size();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RubyPsiMethodSignature)) return false;
    RubyPsiMethodSignature that = (RubyPsiMethodSignature)o;
    // A null name makes two signatures unequal unless they are the same object.
    return getName() != null && getName().equals(that.getName()) && getArgumentCount() == that.getArgumentCount();
  }

  @Override
  public int hashCode() {
    // The argument count is left out of the hash; equal signatures still share a name and so a
    // hash.
    return getName() == null ? 0 : getName().hashCode();
  }

  @Override
  public String toString() {
    // For example, a method foo with two arguments prints as foo/2.
    return getName() + "/" + getArgumentCount();
  }
}
