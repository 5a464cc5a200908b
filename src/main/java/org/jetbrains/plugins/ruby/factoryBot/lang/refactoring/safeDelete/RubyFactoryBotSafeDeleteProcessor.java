/*
 * Provides safe delete for FactoryBot factory and trait definitions. handlesElement accepts either
 * a model fake PSI element or a name or alias argument of a model call. getElementsToSearch turns
 * such an argument into a fake element, and findUsages runs the generic reference search on it.
 * For a non-alias model, getAdditionalElementsToDelete walks the declaration's block and adds
 * every nested factory or trait so they are deleted together. The text and comment search toggles
 * read and write the shared RefactoringSettings flags, so a choice made here carries over to later
 * safe-delete runs.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.refactoring.safeDelete;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.RefactoringSettings;
import com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegateBase;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotFactoryCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotTraitCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public final class RubyFactoryBotSafeDeleteProcessor extends SafeDeleteProcessorDelegateBase {
  @Override
  public @NotNull Collection<String> findConflicts(final @NotNull PsiElement element,
                                                   final PsiElement @NotNull [] allElementsToDelete) {
    // No conflicts are ever reported, so this delegate never blocks the deletion or adds entries
    // to a conflict dialog.
    return Collections.emptySet();
  }

  @Override
  public @NotNull NonCodeUsageSearchInfo findUsages(final @NotNull PsiElement element,
                                                    final PsiElement @NotNull [] allElementsToDelete,
                                                    final @NotNull List<UsageInfo> result) {
    // The generic search appends reference usages to result; the condition built from
    // allElementsToDelete marks occurrences that lie inside elements already being deleted.
    SafeDeleteProcessor.findGenericElementUsages(element, result, allElementsToDelete);

    return new NonCodeUsageSearchInfo(SafeDeleteProcessor.getDefaultInsideDeletedCondition(allElementsToDelete), element);
  }

  @Override
  public @NotNull Collection<PsiElement> getAdditionalElementsToDelete(final @NotNull PsiElement element,
                                                                       final @NotNull Collection<PsiElement> allElementsToDelete,
                                                                       final boolean askUser) {
    // Non-model elements and alias names add nothing; only a real model declaration pulls in the
    // models nested in its block.
    if (!(element instanceof RubyFactoryBotModelFakePsiElement model) || model.isAlias()) {
      return Collections.emptySet();
    }

    return getNestedModels(model);
  }

  @Override
  public @NotNull Collection<? extends PsiElement> getElementsToSearch(final @NotNull PsiElement element,
                                                                       final @Nullable Module module,
                                                                       final @NotNull Collection<PsiElement> allElementsToDelete) {
    // A model element is searched as it is, with no conversion.
    if (element instanceof RubyFactoryBotModelFakePsiElement) {
      return Collections.singleton(element);
    }
    // For an argument such as the :user symbol of a factory call, this wraps the enclosing call
    // and the evaluated name "user" in a fake element. If either the call or the name cannot be
    // found, nothing is searched.
    final RCall call = RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element);
    final String name = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
    if (call != null && name != null) {
      return Collections.singleton(new RubyFactoryBotModelFakePsiElement(call, name));
    }
    return Collections.emptySet();
  }

  @Override
  public boolean handlesElement(final PsiElement element) {
    // Accepts the same elements that getElementsToSearch can convert, but getElementsToSearch may
    // still return an empty set when the argument does not evaluate to a string or symbol.
    return element instanceof RubyFactoryBotModelFakePsiElement
           || RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element) != null;
  }

  @Override
  public boolean isToSearchForTextOccurrences(final PsiElement element) {
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA;
  }

  @Override
  public boolean isToSearchInComments(final PsiElement element) {
    return RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS;
  }

  @Override
  public void prepareForDeletion(final PsiElement element) {
  }

  @Override
  public @NotNull UsageInfo[] preprocessUsages(final Project project, final UsageInfo @NotNull [] usages) {
    return usages;
  }

  @Override
  public void setToSearchForTextOccurrences(final PsiElement element, final boolean enabled) {
    // Writes the shared setting, so the choice also applies to later safe-delete runs, not only to
    // this element.
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_NON_JAVA = enabled;
  }

  @Override
  public void setToSearchInComments(final PsiElement element, final boolean enabled) {
    RefactoringSettings.getInstance().SAFE_DELETE_SEARCH_IN_COMMENTS = enabled;
  }

  private static @NotNull List<PsiElement> getNestedModels(final @NotNull RubyFactoryBotModelFakePsiElement model) {
    // The block attached to the model's own call; a declaration without a block has no nested
    // models, so the result is empty.
    final RBlockCall blockCall = RBlockCallNavigator.getByCall(model.getCall());
    if (blockCall == null) {
      return Collections.emptyList();
    }

    final List<PsiElement> additionalElements = new ArrayList<>();
    // The recursive visitor reaches calls at any depth, so a factory nested two blocks down is
    // collected too.
    blockCall.accept(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRCall(final @NotNull RCall call) {
        // The traversal can reach the model's own call, and skipping it keeps the model from being
        // listed as an extra element of itself.
        if (call.equals(model.getCall())) return;

        final RubyCallType<?> callType = call.getCallType();
        // Only factory and trait calls become extra elements; every other call inside the block is
        // ignored.
        if (!(callType instanceof RubyFactoryBotFactoryCallType
              || callType instanceof RubyFactoryBotTraitCallType)) {
          return;
        }

        final String name = RubyFactoryBotModelCallType.getName(call);
        // A nested call whose name is null or empty is skipped, since the fake element is keyed by
        // that name.
        if (StringUtil.isEmpty(name)) return;

        additionalElements.add(new RubyFactoryBotModelFakePsiElement(call, name));
      }
    });
    return additionalElements;
  }
}
