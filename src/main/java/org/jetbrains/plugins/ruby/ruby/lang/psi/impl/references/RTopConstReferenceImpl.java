/*
 * Represents a top-level constant lookup written `::MyConst`, created only from an AST node.
 * getConstant finds the constant child, and getReference wraps it in a Colon3Reference and caches
 * the result on this element. Type inference is delegated to the shared type cache, the same way
 * RReferenceBase does it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.Colon3Reference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * :: MyConst expression
 */
public class RTopConstReferenceImpl extends RPsiElementBaseImpl implements RTopConstReference, RExpression {

  public RTopConstReferenceImpl(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get the top-constant callback, and others use the inherited dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRTopConstReference(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RConstant getConstant() {
    // Only a direct child of type RConstant is found. It is null when the `::` has no constant
    // child.
    return PsiTreeUtil.getChildOfType(this, RConstant.class);
  }

  @NotNull
  @Override
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public PsiReference getReference() {
    // The result is cached with this element as the dependency, and a null result from
    // getReferenceInner is cached too.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(getReferenceInner(), RTopConstReferenceImpl.this));
  }

  @Nullable
  private PsiReference getReferenceInner() {
    final RPsiElement constant = getConstant();
    // For `::Foo` the reference targets the `Foo` constant child. With no constant there is
    // nothing to resolve, so the result is null.
    return constant != null ? new Colon3Reference(this, constant) : null;
  }
}
