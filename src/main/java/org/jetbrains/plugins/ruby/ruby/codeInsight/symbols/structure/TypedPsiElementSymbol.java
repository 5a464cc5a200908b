package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * A symbol backed by a PSI element whose value type subclasses compute.
 */
public abstract class TypedPsiElementSymbol<T extends PsiElement> extends PsiElementSymbol<T> implements TypedSymbol {
  /**
   * Passes everything on; getType from TypedSymbol is left to subclasses, which is why the class
   * is abstract.
   */
  public TypedPsiElementSymbol(@NotNull T psiElement, @Nullable String name, @NotNull Type type, @Nullable Symbol parent) {
    super(psiElement, name, type, parent);
  }
}
