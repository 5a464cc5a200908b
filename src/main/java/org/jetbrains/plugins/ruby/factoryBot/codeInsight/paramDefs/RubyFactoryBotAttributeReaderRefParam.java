/*
 * Treats a string or symbol argument of a FactoryBot call as the name of an attribute reader on
 * the model built by the enclosing factory. getContainingFactory climbs to the nearest factory
 * block call and looks that factory up by name. multiResolve takes the factory's instance symbol
 * and finds a FIELD_READER method named by the argument's value. inspectReference and
 * resolveReference both build on multiResolve, while processAllVariants lists the field readers of
 * the same instance symbol for completion. Callers share the single INSTANCE, since the
 * constructor is private.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotModelCallType;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotFactory;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefImplUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldAttrPresentationUtil;

final class RubyFactoryBotAttributeReaderRefParam extends ParamDef {
  static final ParamDef INSTANCE = new RubyFactoryBotAttributeReaderRefParam();

  @Override
  public @NotNull InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();
    // A warning is raised only when a literal string or symbol matched no reader. A computed
    // expression can't be evaluated here, so its empty result is reported as probably acceptable
    // rather than wrong.
    if (multiResolve(context).isEmpty()) {
      if (RubyInterpretUtil.isSimpleStringOrSymbolElement(element)) {
        return InspectionResult.createWarningResult(element,
                                                    RBundle.message("ruby.factoryBot.paramDefs.attributeRef.invalid.reference"));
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
    RubyFactoryBotFactory factory = getContainingFactory(context.getProject(), element);
    Symbol instanceSymbol = ObjectUtils.doIfNotNull(factory, RubyFactoryBotFactory::getInstanceSymbol);
    // Any missing link gives an empty list: no enclosing factory block, a factory that isn't
    // found, or a factory with no instance symbol.
    if (instanceSymbol == null) return Collections.emptyList();
    String name = RubyInterpretUtil.evaluateStringOrSymbolElement(element);
    if (name == null) return Collections.emptyList();
    // Only members of type FIELD_READER match, so a member of another type with the same name is
    // not a resolve target.
    Symbol method = SymbolUtil.lookupMethod(instanceSymbol, FQN.of(name), Type.FIELD_READER.asSet(), element);
    if (method == null) return Collections.emptyList();
    // A reader may be declared in more than one place, and all of its declarations are returned in
    // a new list.
    return new ArrayList<>(method.getAllDeclarations(element));
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    RPsiElement element = context.getArgumentElement();
    RubyFactoryBotFactory factory = getContainingFactory(context.getProject(), element);
    Symbol instanceSymbol = ObjectUtils.doIfNotNull(factory, RubyFactoryBotFactory::getInstanceSymbol);
    if (instanceSymbol == null) return;
    CommonProcessors.CollectProcessor<Symbol> memberCollector = new CommonProcessors.CollectProcessor<>();
    SymbolUtil.processMembers(instanceSymbol, Symbol.Filter.byType(Type.FIELD_READER), element, memberCollector);
    SymbolUtil.processMembers(instanceSymbol, Symbol.Filter.byType(Type.FIELD_READER), element, member -> {
      // Checked for each member, so a cancelled completion stops the walk promptly.
      ProgressManager.checkCanceled();
      elementsConsumer.consume(ParamDefImplUtil.createSimpleLookupItem(member.getName(),
                                                                       Type.FIELD_READER.getPresentableName(),
                                                                       LookupItemType.Symbol,
                                                                       element,
                                                                       RFieldAttrPresentationUtil.ATTR_READER_ICON));
      // Returning true keeps processMembers going, so every field reader of the instance symbol is
      // offered.
      return true;
    });
  }

  @Override
  public @Nullable PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    List<PsiElement> elements = multiResolve(context);
    // getOnlyItem gives null when there are zero or several declarations, so an ambiguous reader
    // has no single target.
    return ContainerUtil.getOnlyItem(elements);
  }

  private static @Nullable RubyFactoryBotFactory getContainingFactory(@NotNull Project project, @NotNull PsiElement element) {
    // The nearest ancestor block call with the FactoryBot model call type is taken, so in nested
    // factories the innermost one decides.
    RBlockCall blockCall = RubyPsiUtil
      .getParentBlockCall(element, it -> it.getCallType() instanceof RubyFactoryBotModelCallType);
    if (blockCall == null) return null;
    String nameText = RubyFactoryBotModelCallType.getName(blockCall);
    // The lookup is limited to the argument's resolve scope, and a block call with no readable
    // name yields null.
    return nameText != null ? RubyFactoryBotFactory.findByName(project, nameText, element.getResolveScope()) : null;
  }

  private RubyFactoryBotAttributeReaderRefParam() {
    super();
  }
}
