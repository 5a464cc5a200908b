/*
 * Walks the PSI tree around a selected text range and sorts local names by where they are declared
 * and used relative to that range, as input for extracting a method. Names read inside the range
 * and resolving to declarations before it become inputs. Names used after the range whose value
 * can come from inside it become outputs. Writes inside the range are recorded while the range is
 * visited, so the output check for later uses depends on the visitor reaching identifiers inside
 * the range before those after it. Instance and class variables written inside are collected
 * separately.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.codeFragment;

import com.intellij.codeInsight.codeFragment.CodeFragmentUtil;
import com.intellij.codeInsight.codeFragment.Position;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNumberedParameterReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.WriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RCodeFragmentBuilder extends RubyRecursiveElementVisitor {
  /**
   * Maps each name to every identifier inside the range that writes it; the output check for uses
   * after the range reads this map.
   */
  final Map<String, List<RIdentifier>> modifiedInsideMap = new HashMap<>();
  /**
   * Inputs: names read inside the range that resolve to a declaration before it.
   */
  final Set<String> inElements = new HashSet<>();
  /**
   * Outputs: names used after the range whose value may come from inside it.
   */
  final Set<String> outElements = new HashSet<>();
  final Set<String> modifiedFields = new HashSet<>();
  private final int startOffset;
  private final int endOffset;
  private final RPsiElement myRoot;

  public RCodeFragmentBuilder(int startOffset, int endOffset, RPsiElement myRoot) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.myRoot = myRoot;
  }


  @Override
  public void visitRIdentifier(RIdentifier rIdentifier) {
    // Only parameter declarations and local variables are sorted; any other identifier is ignored.
    if (!rIdentifier.isParameterDeclaration() && !rIdentifier.isLocalVariable()) return;
    final Position position = CodeFragmentUtil.getPosition(rIdentifier, startOffset, endOffset);
    final String name = rIdentifier.getName();
    if (position == Position.INSIDE) {
      final Access access = UsageAnalyzer.createUsageAccess(rIdentifier);
      // Writes are recorded before the input check returns early, so a repeated name still adds
      // its write for later output checks.
      if (access instanceof WriteAccess) {
        List<RIdentifier> elements = modifiedInsideMap.get(name);
        if (elements == null) {
          elements = new ArrayList<>();
          modifiedInsideMap.put(name, elements);
        }
        elements.add(rIdentifier);
      }
      // Each name is resolved at most once for inputs; for example, x read three times inside the
      // range is resolved only once.
      if (inElements.contains(name)) return;
      // Any resolve target before the range, such as a parameter of the enclosing method, makes
      // the name an input; the cast requires the reference to be poly-variant.
      for (ResolveResult resolveResult : ((RPsiPolyVariantReference)rIdentifier.getReference()).multiResolve(false)) {
        final PsiElement element = resolveResult.getElement();
        final Position position1 = CodeFragmentUtil.getPosition(element, startOffset, endOffset);
        if (position1 == Position.BEFORE) {
          inElements.add(name);
          break;
        }
      }
    }
    if (position == Position.AFTER) {
      if (outElements.contains(name)) return;
      for (ResolveResult resolveResult : ((RPsiPolyVariantReference)rIdentifier.getReference()).multiResolve(false)) {
        final PsiElement element = resolveResult.getElement();
        final Position position1 = CodeFragmentUtil.getPosition(element, startOffset, endOffset);
        // A use after the range that resolves to a declaration inside it, e.g. x first assigned
        // inside, makes x an output.
        if (position1 == Position.INSIDE) {
          outElements.add(name);
          return;
        }
        // A declaration before the range still makes an output when a write inside the range
        // refers to that same declaration, because the changed value is needed afterwards.
        if (position1 == Position.BEFORE) {
          final List<RIdentifier> elements = modifiedInsideMap.get(name);
          if (elements != null) {
            boolean found = false;
            for (RIdentifier modifiedFind : elements) {
              if (modifiedFind.getReference().isReferenceTo(element)) {
                outElements.add(name);
                found = true;
                break;
              }
            }
            if (found) {
              return;
            }
          }
        }
      }
    }
  }

  @Override
  public void visitRNumberedParameter(@NotNull RNumberedParameter rNumberedParameter) {
    Position position = CodeFragmentUtil.getPosition(rNumberedParameter, startOffset, endOffset);
    if (position != Position.INSIDE) return;

    // The lookup includes myRoot itself. Numbered parameters such as _1 count as inputs only when
    // their scope holder is the one enclosing the root; those of a block nested inside the range
    // stay local.
    final ScopeHolder rootScope = PsiTreeUtil.getParentOfType(myRoot, ScopeHolder.class, false);
    final ScopeHolder parameterScope = RNumberedParameterReference.getScopeHolder(rNumberedParameter);
    if (rootScope == parameterScope) {
      inElements.add(rNumberedParameter.getText());
    }
  }

  @Override
  public void visitRInstanceVariable(RInstanceVariable rInstanceVariable) {
    visitRField(rInstanceVariable);
  }

  @Override
  public void visitRClassVariable(RClassVariable rClassVariable) {
    visitRField(rClassVariable);
  }

  /**
   * Shared by instance and class variables; only writes inside the range are kept.
   */
  private void visitRField(RField rInstanceVariable) {
    if (CodeFragmentUtil.getPosition(rInstanceVariable, startOffset, endOffset) != Position.INSIDE) return;
    final Access access = UsageAnalyzer.createUsageAccess(rInstanceVariable);
    if (access instanceof WriteAccess) {
      modifiedFields.add(rInstanceVariable.getText());
    }
  }
  
  public Set<String> getInElements() {
    return inElements;
  }

  public Set<String> getOutElements() {
    return outElements;
  }

  public Set<String> getModifiedFields() {
    return modifiedFields;
  }
}
