/*
 * Connects FactoryBot model-call arguments to the IDE's find-usages feature. canFindUsages
 * delegates to RubyFactoryBotFindUsagesProvider; creating a handler finds the enclosing model call
 * for the element and wraps it in RubyFactoryBotFindUsagesHandler, or returns null when there is
 * none. Only the default-options usage search may change the target: if the element is an alias
 * and the user agrees in a dialog, the search moves to the model's name argument.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.findUsages;

import com.intellij.CommonBundle;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesHandlerFactory;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.util.RubyFactoryBotPsiUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyFactoryBotFindUsagesHandlerFactory extends FindUsagesHandlerFactory {
    @Override
    public boolean canFindUsages(@NotNull PsiElement element) {
        return new RubyFactoryBotFindUsagesProvider().canFindUsagesFor(element);
    }

    @Nullable
    @Override
    public FindUsagesHandler createFindUsagesHandler(@NotNull PsiElement element, boolean forHighlightUsages) {
        // true maps to HIGHLIGHT_USAGES and false to USAGES_WITH_DEFAULT_OPTIONS, so only a
        // non-highlight request can reach the dialog.
        return createFindUsagesHandler(
                element,
                forHighlightUsages ? OperationMode.HIGHLIGHT_USAGES : OperationMode.USAGES_WITH_DEFAULT_OPTIONS
        );
    }

  @Override
  public FindUsagesHandler createFindUsagesHandler(@NotNull final PsiElement element, @NotNull final OperationMode operationMode) {
      RCall call = RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element);
      // Highlighting and every other mode keep the element as given; only
      // USAGES_WITH_DEFAULT_OPTIONS goes through getTargetArgument.
      return call == null ? null : new RubyFactoryBotFindUsagesHandler(
              call, (operationMode == OperationMode.USAGES_WITH_DEFAULT_OPTIONS) ? getTargetArgument(call, element) : element);
  }

  @NotNull
  private static PsiElement getTargetArgument(@NotNull final RCall call, @NotNull final PsiElement element) {
    // The && short-circuits, so the dialog is considered only for elements that are alias
    // arguments of the call.
    if (isAlias(call, element) && askShouldSearchForOriginalModel(call, element)) {
      // Switches from the alias to the model's name argument, wrapped in notNull to meet the
      // method's NotNull return.
      return ObjectUtils.notNull(RubyFactoryBotPsiUtil.getModelNameElement(call));
    } else {
      return element;
    }
  }

  private static boolean askShouldSearchForOriginalModel(@NotNull final RCall call, @NotNull final PsiElement element) {
    // In unit test mode no dialog is shown and the answer is no, so tests search the alias itself.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return false;
    }

    final String aliasName = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
    final String originalName = RubyFactoryBotModelCallType.getName(call);
    // Asks only when both names evaluate and differ: alias "admin" and original "user" prompt the
    // dialog, while equal names or a null from either evaluation return false.
    if (aliasName != null && originalName != null && !aliasName.equals(originalName)) {
      // The call's command name goes into the message twice, once title-cased and once as is.
      final String command = call.getCallType().getCommandName();
      final String message = RBundle.message("ruby.factoryBot.findUsages.search.for.original.message",
              StringUtil.toTitleCase(command), command, aliasName, originalName);
      // Yes and No labels stand on the OK and Cancel buttons, so Yes returns Messages.OK and the
      // result is true.
      return Messages.showOkCancelDialog(call.getProject(), message,
              RBundle.message("ruby.factoryBot.findUsages.search.for.original.title"),
              CommonBundle.getYesButtonText(), CommonBundle.getNoButtonText(), Messages.getQuestionIcon()) == Messages.OK;
    } else {
      return false;
    }
  }

  private static boolean isAlias(@NotNull final RCall call, @NotNull final PsiElement element) {
    final List<? extends PsiElement> elements = RubyFactoryBotPsiUtil.getModelAliasElements(call);
    // Membership is checked with List.contains, i.e. equals, against the call's alias elements.
    return elements.contains(element);
  }
}
