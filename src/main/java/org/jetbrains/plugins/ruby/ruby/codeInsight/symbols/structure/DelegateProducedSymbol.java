/*
 * Holds a method symbol created by a delegate declaration. It keeps the delegated method name and
 * the target it delegates to next to the generated name, type, element and parent.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * In rails delegate macro generates methods from field names
 */
public class DelegateProducedSymbol extends PsiElementSymbol<PsiElement> {

  /**
   * The name being forwarded, kept apart from the generated symbol name.
   */
  private final String myDelegateName;
  /**
   * The target that the delegated name is forwarded to.
   */
  private final String myTo;

  public DelegateProducedSymbol(@NotNull PsiElement element,
                                @NotNull String name,
                                @NotNull String delegateName,
                                @NotNull String to,
                                @NotNull Type type,
                                @Nullable Symbol parent) {
    super(element, name, type, parent);
    myDelegateName = delegateName;
    myTo = to;
  }

  @NotNull
  public String getDelegateName() {
    return myDelegateName;
  }

  @Override
  @NotNull
  public String getName() {
    // Narrows the inherited nullable name to NotNull. It throws a NullPointerException if the
    // superclass ever holds null.
    return Objects.requireNonNull(super.getName());
  }

  @NotNull
  public String getTo() {
    return myTo;
  }
}
