/*
 * Base for symbols described in documentation: each holds an optional PSI element, a name and a
 * type, and subclasses turn it into a code-insight Symbol through getSyntheticSymbol. Two symbols
 * are equal when they have the exact same class, equal names and the identical Type instance. The
 * PSI element plays no part in equality. The hash uses the name only, which stays consistent with
 * equals because equal symbols always share a name.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public abstract class DocumentationSymbol<T extends PsiElement> {

  @Nullable
  private final T myPsiElement;

  @NotNull
  private final String myName;

  @NotNull
  private final Type myType;

  public DocumentationSymbol(@Nullable final T element,
                             @NotNull final String name,
                             @NotNull final Type type) {

    myPsiElement = element;
    myName = name;
    myType = type;
  }

  @NotNull
  public abstract Symbol getSyntheticSymbol(@NotNull final Symbol parentSymbol,
                                            @NotNull final RPsiElement nestingContext,
                                            @Nullable final PsiElement invocationPoint);

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final DocumentationSymbol member = (DocumentationSymbol) o;

    if (!myName.equals(member.myName)) return false;
    // Types are compared by reference, not with equals.
    if (myType != member.myType) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Symbols with the same name but different types share a hash bucket, which is allowed because
    // equals still tells them apart.
    return myName.hashCode();
  }

  @Nullable
  @Contract(pure = true)
  public T getPsiElement() {
    return myPsiElement;
  }
}
