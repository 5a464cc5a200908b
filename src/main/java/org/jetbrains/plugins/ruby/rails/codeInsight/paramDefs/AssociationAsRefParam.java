/*
 * Handles an argument that names a polymorphic Rails association, looking the name up in
 * RailsPolymorphicAssociationNameIndex within the argument's resolve scope. multiResolve maps each
 * indexed entry to its association name element and feeds both inspection and resolution.
 * Completion walks every index key instead and offers those with at least one RCall in scope.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.lang.psi.stubs.indexes.RailsPolymorphicAssociationNameIndex;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefImplUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class AssociationAsRefParam extends ParamDef {

  @Override
  @NotNull
  public InspectionResult inspectReference(@NotNull RubyCallArgumentContext context) {
    RPsiElement element = context.getArgumentElement();
    // Unresolved string or symbol literals get a warning. Any other unresolved expression is only
    // marked probably acceptable.
    if (multiResolve(context).isEmpty()) {
      if (RubyInterpretUtil.isSimpleStringOrSymbolElement(element)) {
        String message = RBundle.message("inspection.paramdef.association.warning", ParamDef.getTextPresentationForPsiElement(element));
        return InspectionResult.createWarningResult(element, message);
      }
      return InspectionResult.createProbablyAcceptibleResult(element);
    }
    return InspectionResult.createOkResult(element);
  }

  @NotNull
  @Override
  public List<PsiElement> multiResolve(@NotNull RubyCallArgumentContext context) {
    String name = RubyPsiUtil.getElementText(context.getArgumentElement());
    // Null text yields an empty list, which inspectReference treats as unresolved.
    if (name == null) return Collections.emptyList();
    GlobalSearchScope searchScope = context.getArgumentElement().getResolveScope();
    // Entries without an association name element are dropped by the null filter.
    return RailsPolymorphicAssociationNameIndex.getElements(context.getProject(), name, searchScope)
      .stream().map(AssociationsUtil::getAssociationNameElement).filter(Objects::nonNull).collect(Collectors.toList());
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> consumer) {
    Project project = context.getProject();
    RPsiElement element = context.getArgumentElement();
    GlobalSearchScope searchScope = element.getResolveScope();
    // A key is offered only when at least one RCall is stored under it within the argument's
    // resolve scope.
    StubIndex.getInstance().processAllKeys(RailsPolymorphicAssociationNameIndex.KEY, key -> {
      // The index walk can be long, so cancellation is checked once per key.
      ProgressManager.checkCanceled();
      if (!StubIndex.getElements(RailsPolymorphicAssociationNameIndex.KEY, key, project, searchScope, RCall.class).isEmpty()) {
        consumer.consume(ParamDefImplUtil.createLookupElement(key, LookupItemType.Symbol, element, RailsIcons.RAILS_MODEL_NODE, null, null));
      }
      // Returning true keeps the walk going over all keys.
      return true;
    }, searchScope, null);
  }

  @Nullable
  @Override
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    // getOnlyItem gives null for zero or several matches, so an ambiguous name does not resolve
    // here.
    return ContainerUtil.getOnlyItem(multiResolve(context));
  }
}
