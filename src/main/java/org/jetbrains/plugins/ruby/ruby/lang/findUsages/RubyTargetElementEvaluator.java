/*
 * Decides which element the IDE treats as the target of a Ruby reference or name under the caret,
 * for navigation and find usages. getElementByReference tries its cases in a fixed order:
 * identifiers that are parameters or declarations are their own target, translation keys map to
 * their parent, and unresolved symbols stay as they are. After that, poly-variant resolve results
 * are scanned for fields, alias statements and alias_method calls before falling back to the first
 * result. getNamedElement and isAcceptableNamedParent decide when a name at the caret counts as a
 * declaration, and isAcceptableReferencedElement defers to POM declaration searchers.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import com.intellij.codeInsight.TargetElementEvaluatorEx;
import com.intellij.codeInsight.TargetElementEvaluatorEx2;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.pom.PomDeclarationSearcher;
import com.intellij.pom.PomTarget;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.CollectConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.plugins.ruby.i18n.references.I18nTranslateReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.TextResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes.RClassNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modules.RModuleNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RubyTargetElementEvaluator extends TargetElementEvaluatorEx2 implements TargetElementEvaluatorEx {
  /**
   * Goto implementation never lists the element the search started from.
   */
  public boolean includeSelfInGotoImplementation(@NotNull PsiElement element) {
    return false;
  }

  public PsiElement getElementByReference(@NotNull PsiReference ref, int flags) {
    // Without the ELEMENT_NAME_ACCEPTED flag the caller does not want a reference mapped to a
    // target, so null is returned before any resolve work.
    if ((flags & TargetElementUtil.ELEMENT_NAME_ACCEPTED)==0) return null;

    PsiElement element = ref.getElement();
    // An identifier that is itself a parameter or a declaration is the target, so the search
    // starts from it rather than from whatever it would resolve to.
    if (element instanceof RIdentifier && (UsageAnalyzer.isParameter((RIdentifier)element) || UsageAnalyzer.isDeclaration((RIdentifier)element))) {
      return element;
    }

    // For a symbol or hash key that its I18nProvider reports as part of a translation element,
    // that parent element becomes the target.
    if ((element instanceof RSymbol || element instanceof RAssocKey) && I18nProvider.forElement(element).isTranslationElement(element.getParent())) {
      return element.getParent();
    }

    // A symbol or hash key that does not resolve is returned as it is, so the bare name can still
    // be a target.
    if ((element instanceof RSymbol || element instanceof RAssocKey) && ref.resolve() == null) {
      return element;
    }

    if (ref instanceof RPsiPolyVariantReference) {
      ResolveResult[] resolveResults = ((RPsiPolyVariantReference) ref).multiResolve(false);
      for (ResolveResult result : resolveResults) {
        // One text-based or invalid result anywhere in the list yields null; a field, alias
        // statement or alias_method call seen earlier in the list has already been returned.
        if (result instanceof TextResolveResult || !result.isValidResult()) return null;
        PsiElement psi = result.getElement();
        if (psi instanceof RField) return psi;
        if (psi instanceof RAliasStatement) return psi;
        if (psi instanceof RCall && ((RCall) psi).getCallType() == RubyCallTypes.ALIAS_METHOD_CALL) return psi;
      }
      // Otherwise the first result is the target; if it is a call whose type is a
      // RubyAttrCallType, the reference's canonical text is stored on it under ATTR_CALL_NAME
      // before it is returned.
      if (resolveResults.length > 0){
        PsiElement resolvedElement = resolveResults[0].getElement();
        if (resolvedElement instanceof RCall && ((RCall)resolvedElement).getCallType() instanceof RubyAttrCallType) {
          resolvedElement.putUserData(RCallImpl.ATTR_CALL_NAME, ref.getCanonicalText());
        }
        return resolvedElement;
      }
    }

    // Translation references that are not RPsiPolyVariantReference take their first resolve
    // result, or fall through to null when there is none.
    if (ref instanceof I18nTranslateReference) {
      ResolveResult[] result = ((I18nTranslateReference)ref).multiResolve(false);
      if (result.length > 0) {
        return result[0].getElement();
      }
    }

    return null;
  }

  @Nullable
  public PsiElement getNamedElement(@NotNull PsiElement element) {
    // Looks for the nearest RName, the element itself included, and returns the class it names or,
    // failing that, the module; null when there is no RName or neither navigator matches.
    final RName name = PsiTreeUtil.getParentOfType(element, RName.class, false);
    return name != null ? ObjectUtils.coalesce(RClassNavigator.getByName(name), RModuleNavigator.getByName(name)) : null;
  }

  public boolean isAcceptableNamedParent(@NotNull PsiElement parent) {
    // Identifiers and constants count as a named parent only where they are declared.
    if (parent instanceof RIdentifier || parent instanceof RConstant) {
      return UsageAnalyzer.isDeclaration(parent);
    }
    // keywords and etc
    return true;
  }

  /**
   * The offset is treated as part of an identifier exactly when the leaf there sits directly under
   * an RFid; the text argument is not consulted.
   */
  public boolean isIdentifierPart(PsiFile file, CharSequence text, int offset) {
    PsiElement child = file.findElementAt(offset);
    return child != null && child.getParent() instanceof RFid;
  }

  @Override
  public @Nullable Collection<PsiElement> getTargetCandidates(@NotNull PsiReference reference) {
    // Translation references offer every resolve result as a candidate, not only the first one
    // that getElementByReference picks.
    if (reference instanceof I18nTranslateReference) {
      ResolveResult[] result = ((I18nTranslateReference)reference).multiResolve(false);
      List<PsiElement> navigatableResults = new ArrayList<>(result.length);
      for (ResolveResult r : result) {
        navigatableResults.add(r.getElement());
      }
      return navigatableResults;
    }
    return super.getTargetCandidates(reference);
  }

  @Override
  public @NotNull ThreeState isAcceptableReferencedElement(@NotNull PsiElement element, @Nullable PsiElement referenceOrReferencedElement) {
    // Returns NO when any registered POM declaration searcher reports a non-null target at the
    // element (offset 0), and UNSURE otherwise, leaving the decision to other evaluators.
    CollectConsumer<PomTarget> consumer = new CollectConsumer<>();
    for (PomDeclarationSearcher searcher : PomDeclarationSearcher.EP_NAME.getExtensions()) {
      searcher.findDeclarationsAt(element, 0, consumer);
    }
    return ContainerUtil.skipNulls(consumer.getResult()).isEmpty() ? ThreeState.UNSURE : ThreeState.NO;
  }
}
