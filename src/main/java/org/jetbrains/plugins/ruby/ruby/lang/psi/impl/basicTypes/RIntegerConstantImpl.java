/*
 * PSI element for an integer literal with the default type name Fixnum, which can serve as a
 * reference when a parameter-definition matcher recognises its place in a call. getReference
 * caches the result of getReferenceInner on this element and recomputes it when the element
 * changes. getReferenceEx lets a caller bypass the matcher and get the base reference.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefMatcher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RIntegerConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RIntegerConstantImpl extends RNumericConstantBase implements RIntegerConstant {
  public RIntegerConstantImpl(ASTNode node) {
    super(node, "Fixnum");
  }

  @Override
  public PsiReference getReference() {
      return CachedValuesManager.getCachedValue(this, () -> {
          return CachedValueProvider.Result.create(getReferenceInner(), RIntegerConstantImpl.this);
      });
  }

  public PsiReference getReferenceInner() {
      final ParamDefReference tentReference = ParamDefMatcher.createParamDefReference(this, null);
      // When no parameter definition matches, the literal keeps the ordinary reference from the
      // base class.
      return tentReference != null ? tentReference : super.getReference();
  }

  @Override
  public PsiReference getReferenceEx(boolean ignoreParamDefs) {
      // Passing true skips both the cache and the parameter-definition matcher.
      return ignoreParamDefs ? super.getReference() : getReference();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor)visitor).visitRIntegerConstant(this);
    else super.accept(visitor);
  }
}
