/*
 * Covers a bare identifier inside a factory or trait block that may name a factory through an
 * implicit association. It never resolves to a single element. Instead, isReferenceTo matches the
 * identifier's name against every declaration of the factory with that name in the resolve scope.
 * Rename turns the bare identifier into an explicit association call.
 */
package org.jetbrains.plugins.ruby.factoryBot.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Implicit work-around for a case
 * where <code>:factory</code> key can be omitted in <code>association</code>.
 * {@code RubyFactoryBotImplicitFactoryReference} is sort of "fake" reference. It knows how to do basic stuff, such as find factory declarations and rename a call argument.
 */
public final class RubyFactoryBotImplicitFactoryReference extends PsiReferenceBase<RIdentifier> {
  RubyFactoryBotImplicitFactoryReference(@NotNull RIdentifier identifier) {
    // The range spans the whole identifier, and the final true marks the reference soft, so an
    // unresolved name is not flagged as an error.
    super(identifier, new TextRange(0, identifier.getTextLength()), true);
  }

  @Override
  public @Nullable PsiElement resolve() {
    // Always null, which keeps navigation from picking one target; usage search works through
    // isReferenceTo instead.
    return null;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    String name = myElement.getName();
    if (name == null) {
      throw new IncorrectOperationException();
    }
    // The attribute keeps its old name and gains an explicit factory key; for identifier user and
    // new name account, the text becomes association :user, factory: :account.
    RPsiElement newElement = RubyElementFactory.createExpressionFromText(myElement, "association :" + name + ", factory: :" + newElementName);
    if (!(newElement instanceof RCall)) {
      // If the built text does not parse as a call, the rename is refused rather than inserting a
      // different construct.
      throw new IncorrectOperationException();
    }
    return myElement.replace(newElement);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    String name = myElement.getName();
    if (name == null) return false;
    RubyFactoryBotFactory factory = RubyFactoryBotFactory.findByName(myElement.getProject(), name, myElement.getResolveScope());
    PsiManager manager = element.getManager();
    // True when any declaration of the named factory is equivalent to the searched element.
    return ContainerUtil.or(factory.getDeclarations(), declaration -> manager.areElementsEquivalent(declaration, element));
  }
}
