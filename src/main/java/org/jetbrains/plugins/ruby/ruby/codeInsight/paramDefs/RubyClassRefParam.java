/*
 * Handles a call argument that names a Ruby class as a string or symbol, through one shared
 * instance. multiResolve evaluates the literal to a fully qualified name and looks up a class
 * constant of that name in the project, returning all its declarations; inspectReference and
 * resolveReference both build on this lookup.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

final class RubyClassRefParam extends ParamDef {
  static final ParamDef INSTANCE = new RubyClassRefParam();

  private RubyClassRefParam() {
  }

  @Override
  @NotNull
  public InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement elementToHighlight = context.getArgumentElement();
    List<PsiElement> references = multiResolve(context);

    // An unresolved simple string or symbol gets a warning; any other unresolved expression is
    // rated probably acceptable instead, so only literals are flagged.
    if (references.isEmpty()) {

      if (RubyInterpretUtil.isSimpleStringOrSymbolElement(elementToHighlight)) {
        return InspectionResult.createWarningResult(elementToHighlight, RBundle.message("inspection.paramdef.classref.warning"));
      }
      return InspectionResult.createProbablyAcceptibleResult(elementToHighlight);
    }
    return InspectionResult.createOkResult(elementToHighlight);
  }

  @Override
  @NotNull
  public List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
    final PsiElement valueElement = context.getArgumentElement();
    final String constantName = RubyInterpretUtil.evaluateStringOrSymbolElement(valueElement);
    final FQN fullyQualifiedName = FQN.ofNullable(constantName);

    Symbol symbol = SymbolUtil.findConstantByFQN(context.getProject(), Type.CLASS, fullyQualifiedName, valueElement);
    // With no class constant of that name the result is an empty list, which inspectReference
    // treats as unresolved.
    if (symbol == null) {
      return Collections.emptyList();
    }
    return new ArrayList<>(symbol.getAllDeclarations(valueElement));
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    // getOnlyItem yields null unless there is exactly one declaration, so a class declared in two
    // places resolves to nothing here while multiResolve still returns both.
    return ContainerUtil.getOnlyItem(multiResolve(context));
  }
}
