/*
 * Resolves, checks and completes a call argument that names an ActiveRecord model class as a
 * string or symbol. multiResolve turns the argument into a camel-cased constant name and keeps the
 * lookup result only if it is an ActiveRecord class. inspectReference and resolveReference both
 * build on that resolution. Completion lists the full nested name of each model that
 * RailsModelSymbol.processModels reports.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.RailsModelSymbol;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

final class RailsModelClassRefParam extends ParamDef {
  /**
   * The class keeps no per-call state, so this one shared instance serves every context and the
   * private constructor blocks any other.
   */
  static final ParamDef INSTANCE = new RailsModelClassRefParam();

  private RailsModelClassRefParam() {
  }

  @Override
  @NotNull
  public InspectionResult inspectReference(@NotNull final RubyCallArgumentContext context) {
    final RPsiElement element = context.getArgumentElement();
    // An empty resolution gets a warning only for a plain string or symbol literal; any other
    // expression cannot be evaluated here, so it is reported as probably acceptable instead of
    // wrong.
    if (multiResolve(context).isEmpty()) {
      if (RubyInterpretUtil.isSimpleStringOrSymbolElement(element)) {
        return InspectionResult.createWarningResult(element, RBundle.message("inspection.paramdef.rails.model.classref.warning"));
      }
      else {
        return InspectionResult.createProbablyAcceptibleResult(element);
      }
    }

    return InspectionResult.createOkResult(element);
  }

  @Override
  @NotNull
  public List<PsiElement> multiResolve(@NotNull final RubyCallArgumentContext context) {
    final PsiElement element = context.getArgumentElement();
    // The argument's string or symbol value is camel-cased into a constant name; an argument that
    // does not evaluate to a string leaves the name empty.
    final String name = NamingConventions.toCamelCase(RubyInterpretUtil.evaluateStringOrSymbolElement(element));

    // An empty name cannot name a constant, so the lookup is skipped and nothing resolves.
    if (StringUtil.isEmpty(name)) {
      return Collections.emptyList();
    }

    final Symbol topLevelSymbol = SymbolUtil.findConstantByFQN(context.getProject(), FQN.ofNullable(name), element);
    // A constant that exists but is not an ActiveRecord class counts as unresolved, just like a
    // missing one.
    if (!ActiveRecordModel.isActiveRecordClass(topLevelSymbol)) {
      return Collections.emptyList();
    }

    // A class can be declared in several places, so all of its declarations are returned as
    // candidates.
    return new ArrayList<>(topLevelSymbol.getAllDeclarations(element));
  }

  @Override
  public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
    final RPsiElement callElement = context.getArgumentElement();
    RailsModelSymbol.processModels(context.getProject(), callElement, modelSymbol -> {
      ProgressManager.checkCanceled();
      final String modelSymbolFullName = modelSymbol.getFQNWithNesting().getFullPath();
      // Each lookup item is the model's full path including nesting, inserted as a string.
      elementsConsumer.consume(ParamDefBase.createLookupItem(context, modelSymbolFullName, LookupItemType.String, RailsIcons.RAILS_MODEL_NODE));
      // Returning true keeps the model walk going, so every model is offered.
      return true;
    });
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {
    // Navigation needs one target, so it gets null unless resolution yields exactly one
    // declaration.
    return ContainerUtil.getOnlyItem(multiResolve(context));
  }
}
