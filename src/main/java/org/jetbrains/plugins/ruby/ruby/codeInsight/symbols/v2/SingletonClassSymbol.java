/*
 * Symbol for the singleton class of another symbol, which is its parent and is called the origin.
 * Its superclass is the singleton class of the origin's superclass, and BasicObject's singleton
 * class falls back to the Class constant. It is its own singleton class, so singleton classes do
 * not nest further.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class SingletonClassSymbol extends ClassModuleSymbol {
  private static final FQN CLASS_FQN = FQN.Builder.fromString("Class");

  public SingletonClassSymbol(@NotNull Symbol parent, @Nullable RContainer container) {
    // The FQN is derived from the parent's nested FQN through RObjectClass.makeSingletonClassFQN.
    super(parent.getProject(), RObjectClass.makeSingletonClassFQN(parent.getFQNWithNesting()), container, parent);
  }

  public SingletonClassSymbol(@NotNull Symbol parent, @NotNull FQN fqn, @Nullable RContainer container) {
    super(parent.getProject(), fqn, container, parent);
  }

  @NotNull
  public Symbol getOriginSymbol() {
    // A missing parent throws NullPointerException with this message instead of returning null.
    return Objects.requireNonNull(getParentSymbol(), "This singleton appears to have no parent??");
  }

  @NotNull
  @Override
  public Type getType() {
    return myType;
  }

  @Nullable
  @Override
  public Symbol getSuperClassSymbol(@Nullable PsiElement invocationPoint) {
    final Symbol originSymbol = getOriginSymbol();
    Symbol result = null;
    if (originSymbol instanceof ClassModuleSymbol) {
      // For an origin Foo whose superclass is Bar, the result is Bar's singleton class.
      final Symbol superClassSymbol = ((ClassModuleSymbol)originSymbol).getSuperClassSymbol(invocationPoint);
      if (superClassSymbol != null) result = superClassSymbol.getSingletonClassSymbol();
    }

    if (result != null) return result;

    // Only reached when the superclass chain gave nothing. BasicObject's singleton class then
    // resolves to Class by a constant lookup at the invocation point, and any other origin gets
    // null.
    if (FQN.same(originSymbol.getFQNWithNesting(), "BasicObject")) {
      return SymbolUtil.findConstantByFQN(getProject(), Type.CLASS, CLASS_FQN, invocationPoint);
    }

    return null;
  }

  @NotNull
  @Override
  public Symbol getSingletonClassSymbol() {
    // Returning this means asking a singleton for its singleton class never builds another level.
    return this;
  }
}
