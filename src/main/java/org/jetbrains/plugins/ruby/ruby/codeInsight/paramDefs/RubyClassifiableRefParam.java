/*
 * Handles a call argument written in underscored form, as a string or symbol that must be
 * classified before it names a class. multiResolve evaluates the literal, passes it through the
 * module's inflector to get a class name, and looks up that class constant, returning all its
 * declarations; inspection and single resolution reuse that list, and renaming the class feeds the
 * new name back in underscore case.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.InflectorService;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

final class RubyClassifiableRefParam extends ParamDef {
  static final ParamDef INSTANCE = new RubyClassifiableRefParam();


  private RubyClassifiableRefParam() {
  }

  @Override
  @NotNull
  public String handleRename(@NotNull RubyCallArgumentContext context, @NotNull String newName) {
    // The new class name is returned in underscore case so the argument keeps the underscored form
    // that classify expects.
    return NamingConventions.toUnderscoreCase(newName);
  }

  @Override
  @NotNull
  public InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement elementToHighlight = context.getArgumentElement();
    List<PsiElement> references = multiResolve(context);

    if (references.isEmpty()) {

      if (RubyInterpretUtil.isSimpleStringOrSymbolElement(elementToHighlight)) {
        return InspectionResult.createWarningResult(elementToHighlight, RBundle.message("inspection.paramdef.classifiableref.warning"));
      }
      return InspectionResult.createProbablyAcceptibleResult(elementToHighlight);
    }
    return InspectionResult.createOkResult(elementToHighlight);
  }

  @Override
  @NotNull
  public List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
    // With no module for the argument there is no inflector service, so the argument resolves to
    // nothing and inspectReference then warns about a simple literal.
    final InflectorService service = ObjectUtils.doIfNotNull(context.getModule(), InflectorService::getInstance);
    if (service == null) {
      return Collections.emptyList();
    }

    final PsiElement valueElement = context.getArgumentElement();
    final String unclassified = RubyInterpretUtil.evaluateStringOrSymbolElement(valueElement);
    // The class name comes from the evaluated literal, not from the raw argument text, so the
    // lookup below uses the classified form.
    final String classifiable = service.classify(unclassified);
    final FQN fullyQualifiedName = FQN.ofNullable(classifiable);

    Symbol symbol = SymbolUtil.findConstantByFQN(context.getProject(), Type.CLASS, fullyQualifiedName, valueElement);
    if (symbol == null) {
      return Collections.emptyList();
    }
    return new ArrayList<>(symbol.getAllDeclarations(valueElement));
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    final List<PsiElement> elements = multiResolve(context);
    // Null unless exactly one declaration matches.
    return ContainerUtil.getOnlyItem(elements);
  }
}
