/*
 * PSI node for a bare identifier that is treated as a call. Its name and command are its own
 * source text, its receiver is the enclosing class or module, and it has no arguments and an
 * unknown call type. A reference is built lazily and cached on the element, only when the
 * identifier has a real context and ResolveUtil allows one. Renaming first validates the new name,
 * then delegates the tree edit to RubyPsiUtil.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RFidReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RFidImpl extends RPsiElementBaseImpl implements RFid {

  public RFidImpl(final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public PsiReference getReference() {
    // The cached value lists this element as its dependency, so getReferenceInner runs again once
    // the element changes rather than on every call.
    return CachedValuesManager.getCachedValue(this,
            () -> CachedValueProvider.Result.create(getReferenceInner(), RFidImpl.this));
  }

  private PsiReference getReferenceInner() {
    // Without a real context there is no scope to resolve against, so the identifier gets no
    // reference at all.
    RPsiElement scope = RubyPsiUtil.getRealContext(this);
    if (scope == null) {
      return null;
    }
    if (!ResolveUtil.canCreateReference(this)) {
      return null;
    }

    return createReference();
  }

  /**
   * Looks the context up again on its own, so subclasses overriding this hook can return another
   * reference type without relying on getReferenceInner.
   */
  protected PsiReference createReference() {
    RPsiElement scope = RubyPsiUtil.getRealContext(this);
    return scope != null ? new RFidReference(this, scope) : null;
  }

  @Override
  @NotNull
  public String getName() {
    // The name is the raw text of the node, with nothing stripped or normalised.
    return getText();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    // Validation throws before any change to the tree, so a rejected name leaves the element
    // untouched.
    checkName(getName(), newName);
    return RubyPsiUtil.setElementName(this, newName, null);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRFid(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  @NotNull
  public PsiElement getPsiCommand() {
    return this;
  }

  @Override
  public boolean isCall() {
    // Every identifier of this kind counts as a call, even when it has no arguments.
    return true;
  }

  @Override
  @NotNull
  public String getCommand() {
    return getName();
  }

  @Override
  @Nullable
  public RPsiElement getReceiver() {
    // The enclosing class or module acts as the implicit receiver; this is null when no class or
    // module encloses the identifier.
    return RubyPsiUtil.getContainingRClassOrModule(this);
  }

  @Override
  @NotNull
  public List<RPsiElement> getArguments() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public RubyCallType<?> getCallType() {
    return RubyCallType.UNKNOWN;
  }

  /**
   * Rejects a new name equal to the current one, compared with null-safe equality, and a name that
   * is neither a CID nor an FID by TextUtil. For example, renaming foo to foo throws with the
   * rename.same.name message.
   */
  protected static void checkName(@NonNls @NotNull final String name, @NonNls final String newName) throws IncorrectOperationException {
    if (Comparing.equal(name, newName))
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));

    if (!(TextUtil.isCID(newName) || TextUtil.isFID(newName)))
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
  }
}
