/*
 * Attaches implicit factory and sequence references to bare identifiers written as statements
 * inside FactoryBot factory or trait blocks. The provider is registered for every RIdentifier and
 * filters inside getReferencesByElement. An identifier gets both references only when it stands
 * alone and is not the command of a call or block call.
 */
package org.jetbrains.plugins.ruby.factoryBot.psi;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotFactoryCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotTraitCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RCompoundStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public final class RubyFactoryBotReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // The pattern matches every identifier in Ruby code, so all narrowing happens in
    // MyReferenceProvider.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(RIdentifier.class), new MyReferenceProvider());
  }

  private static boolean isInFactoryOrTraitBlockCall(@NotNull PsiElement element) {
    // Only the nearest enclosing block call counts, so an identifier nested in another block
    // inside a factory is rejected unless that inner block is itself a factory or trait.
    RBlockCall blockCall = RubyPsiUtil.getContainingRBlockCall(element);
    RubyCallType<?> callType = ObjectUtils.doIfNotNull(blockCall, call -> call.getCallType());
    return callType instanceof RubyFactoryBotFactoryCallType || callType instanceof RubyFactoryBotTraitCallType;
  }

  private static final class MyReferenceProvider extends PsiReferenceProvider {
    @Override
    public @NotNull PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      // Only an identifier that is a whole statement qualifies; an identifier used inside an
      // expression gets no references.
      if (element instanceof RIdentifier identifier && RCompoundStatementNavigator.isStatement(element)) {
        if (!isInFactoryOrTraitBlockCall(identifier)) return PsiReference.EMPTY_ARRAY;
        String name = identifier.getCommand();
        if (name == null) return PsiReference.EMPTY_ARRAY;
        // Skips identifiers that act as the command of a call or block call, such as a name
        // followed by arguments or a block, so only the bare form gets these references.
        if (RCallNavigator.getByCommand(identifier) != null || RBlockCallNavigator.getByCall(identifier) != null) {
          return PsiReference.EMPTY_ARRAY;
        }
        // Both references are returned because a bare name may mean an implicit association or a
        // sequence; each one checks its own kind of declaration in isReferenceTo.
        return new PsiReference[] {
          new RubyFactoryBotImplicitFactoryReference(identifier),
          new RubyFactoryBotImplicitSequenceReference(identifier)
        };
      }
      return PsiReference.EMPTY_ARRAY;
    }
  }
}
