/*
 * Treats a string or symbol argument as a reference to a FactoryBot factory by name. multiResolve
 * evaluates the argument and collects the declarations of the factory with that name in the
 * argument's resolve scope, leaving out any declaration that encloses the argument itself.
 * inspectReference and resolveReference are built on that result. processAllVariants walks the
 * factories in scope to offer completion items, capped by the IDE's completion variant limit.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotModelUtil;
import org.jetbrains.plugins.ruby.factoryBot.psi.presentation.RubyFactoryBotPresentationUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefImplUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public final class RubyFactoryBotFactoryRefParam extends ParamDef {
  static final ParamDef INSTANCE = new RubyFactoryBotFactoryRefParam();

  private RubyFactoryBotFactoryRefParam() {
    super();
  }

  @Override
  public @NotNull InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();
    // An unresolved literal name gets the factoryRef warning; a non-literal argument is not
    // flagged because its value is unknown.
    if (multiResolve(context).isEmpty()) {
      if (RubyInterpretUtil.isSimpleStringOrSymbolElement(element)) {
        return InspectionResult.createWarningResult(element,
                                                    RBundle.message("ruby.factoryBot.paramDefs.factoryRef.invalid.reference"));
      }
      else {
        return InspectionResult.createProbablyAcceptibleResult(element);
      }
    }
    else {
      return InspectionResult.createOkResult(element);
    }
  }

  @Override
  public @NotNull List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();
    String name = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
    if (name == null) return Collections.emptyList();
    RubyFactoryBotFactory factory = RubyFactoryBotFactory.findByName(context.getProject(), name, element.getResolveScope());
    // A declaration is dropped when the argument sits inside its own call, so in factory :admin,
    // parent: :admin the parent does not resolve to the call being written, and the inspection
    // then warns.
    List<PsiElement> result = factory.getDeclarations().stream()
      .filter(it -> {
        PsiElement callElement = it.getCall();
        return !PsiTreeUtil.isAncestor(callElement, element, false);
      }).collect(Collectors.toList());
    return result;
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    // The budget comes from the registry key, with 1000 as the default; a value of zero or below
    // turns this completion off.
    final AtomicInteger count = new AtomicInteger(Registry.intValue("ide.completion.variant.limit", 1000));
    if (count.get() <= 0) return;
    // Names that RubyFactoryBotModelCallType reads from the call holding the argument are skipped
    // below, so that call is not offered its own names.
    List<String> disabledNames = RubyFactoryBotModelCallType.getNames(context.getCall());
    Project project = context.getProject();
    RPsiElement element = context.getArgumentElement();
    RubyFactoryBotModelUtil.processFactories(project, element.getResolveScope(), factory -> {
      ProgressManager.checkCanceled();
      if (disabledNames.contains(factory.getName())) return true;
      String typeText = RBundle.message("ruby.factoryBot.presentation.factory.type");
      Icon icon = RubyFactoryBotPresentationUtil.getFactoryIcon(factory);
      elementsConsumer.consume(ParamDefImplUtil.createSimpleLookupItem(factory.getName(),
                                                                       typeText,
                                                                       LookupItemType.Symbol,
                                                                       element,
                                                                       icon));
      // Returning false stops processFactories once the budget is spent. With a limit of 2, the
      // first item leaves 1 and continues, and the second leaves 0 and stops. Skipped names return
      // true above without using the budget.
      return count.decrementAndGet() > 0;
    });
  }

  @Override
  public @Nullable PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    List<PsiElement> elements = multiResolve(context);
    // Null unless exactly one declaration is left after the self-declaration filter.
    return ContainerUtil.getOnlyItem(elements);
  }
}
