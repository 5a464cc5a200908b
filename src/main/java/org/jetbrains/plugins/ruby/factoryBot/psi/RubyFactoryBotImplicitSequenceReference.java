package org.jetbrains.plugins.ruby.factoryBot.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotSequence;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Implicit work-around for a case
 * where referencing a <code>sequence</code> is performed via a simple method call without block.
 * {@code RubyFactoryBotImplicitSequenceReference} is sort of "fake" reference. It knows how to find sequence declarations.
 */
public final class RubyFactoryBotImplicitSequenceReference extends PsiReferenceBase<RIdentifier> {
  /**
   * Soft reference over the whole identifier, so staying unresolved is not reported.
   */
  RubyFactoryBotImplicitSequenceReference(@NotNull RIdentifier identifier) {
    super(identifier, new TextRange(0, identifier.getTextLength()), true);
  }

  @Override
  public @Nullable PsiElement resolve() {
    // This never resolves; usage search matches sequence declarations through isReferenceTo.
    return null;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    // Rename leaves the text unchanged and returns the same element.
    return myElement;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // True when the element is equivalent to any declaration of the sequence named like this
    // identifier, looked up in the identifier's resolve scope.
    String name = myElement.getName();
    if (name == null) return false;
    RubyFactoryBotSequence sequence = RubyFactoryBotSequence.findByName(myElement.getProject(), name, myElement.getResolveScope());
    PsiManager manager = element.getManager();
    return ContainerUtil.or(sequence.getDeclarations(), declaration -> manager.areElementsEquivalent(declaration, element));
  }
}
