/*
 * Base for field-like variables whose subclasses supply only the sigil through getPrefix. Names
 * come from the stub when there is one, otherwise from the element text minus the prefix. setName
 * validates the new bare name and passes it with the prefix to RubyPsiUtil.setElementName. The
 * reference is cached per element, and the enclosing holder is looked up once and kept in a field.
 * Type and presentation go to shared helpers.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RFieldReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RVariableBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldPresentationUtil;

public abstract class RFieldBase<T extends RVariableStub> extends RVariableBase<T> implements RField, RExpression {

  private RFieldHolder myHolder; // No need to complicate with volatile as access to field with cached instance return the same value on each call

  protected RFieldBase(ASTNode node) {
    super(node);
  }

  protected RFieldBase(T stub, IStubElementType type) {
    super(stub, type);
  }

  @Override
  public PsiReference getReference() {
    // The cached value depends on this element, so it is recomputed after the element changes. A
    // null result, when no real context exists, is cached as well.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(getReferenceInner(), this));
  }

  private PsiReference getReferenceInner() {
    // Without a real context no RFieldReference is built, so getReference can return null.
    final RPsiElement context = RubyPsiUtil.getRealContext(this);
    if (context != null) {
      return new RFieldReference(this, context);
    }

    return null;
  }

  @Override
  public @NotNull RFieldHolder getHolder() {
    if (myHolder == null) {
      // The lookup follows stub parents when a stub exists. The assert states that every field
      // must sit inside some RFieldHolder.
      myHolder = PsiTreeUtil.getStubOrPsiParentOfType(this, RFieldHolder.class);
      assert myHolder != null;
    }

    return myHolder;
  }

  @Override
  public String getName() {
    // The cast requires that stubs of concrete subclasses implement NamedStub. A stub name is
    // returned as stored.
    NamedStub stub = (NamedStub)getStub();
    if (stub != null) {
      return stub.getName();
    }

    final String prefix = getPrefix();
    final String fullName = getText();

    // Text that lacks the prefix is returned whole. With prefix "@@", the text "@@total" gives
    // "total".
    if (fullName.startsWith(prefix)) {
      return fullName.substring(prefix.length());
    }

    return fullName;
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    // Renaming to the current bare name is rejected as an error rather than treated as a no-op.
    if (Comparing.equal(getName(), newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));
    }

    // newName is the bare name without the sigil, and TextUtil.isCID decides whether it is
    // acceptable.
    if (!TextUtil.isCID(newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }

    final String prefix = getPrefix();

    // The prefix is handed over separately so the new element text carries the sigil again.
    return RubyPsiUtil.setElementName(this, newName, prefix);
  }

  @Override
  public Icon getIcon(int flags) {
    return RFieldPresentationUtil.getIconByRField(this);
  }

  /**
   * Redeclared abstract so that each concrete field type must supply its sigil, which getName and
   * setName both rely on.
   */
  @Override
  public abstract String getPrefix();

  @Override
  public @NotNull RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public ItemPresentation getPresentation() {
    return RFieldPresentationUtil.getPresentation(this);
  }

  @Override
  public PsiElement getNameIdentifier() {
    // The whole element, sigil included, serves as the name identifier, while getName drops the
    // prefix.
    return this;
  }
}
