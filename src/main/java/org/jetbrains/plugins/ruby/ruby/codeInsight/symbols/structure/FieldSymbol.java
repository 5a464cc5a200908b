/*
 * Represents an instance variable as a symbol whose type is always INSTANCE_FIELD. It looks up its
 * declarations through the index, and if the index finds none it uses the variable's own element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class FieldSymbol extends PsiElementSymbol<RInstanceVariable> {
  public FieldSymbol(@NotNull RInstanceVariable psiElement, @Nullable String name, @Nullable Symbol parent) {
    super(psiElement, name, Type.INSTANCE_FIELD, parent);
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
    // The helper returns a fresh list, so the result can be handed back to the caller directly.
    Collection<PsiElement> result = getDeclarationPointsFromIndex(invocationPoint);
    //if local index doesn't contain - consider it's single self usage
    return result.isEmpty() ? Collections.singletonList(getPsiElement()) : result;
  }
}
