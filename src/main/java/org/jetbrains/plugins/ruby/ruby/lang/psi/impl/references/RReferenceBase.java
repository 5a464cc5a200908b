/*
 * Holds the logic shared by qualified references whose children are a receiver, a delimiter token
 * and a value, as in `Holder.new`. Subclasses supply getDelimiter, and the other queries build on
 * it. getValue takes the first RPsiElement after the delimiter, and getReceiver takes the first
 * RPsiElement child if it comes before the delimiter. Name, call and command queries all read the
 * value. getReference caches a PsiReference built from receiver and value, and chooses the
 * constructor-style kind when the value text is `new`.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.NewQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RQualifiedReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPossibleCallElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RReferenceStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Base reference type implementation
 */
public abstract class RReferenceBase extends RPossibleCallElementBase<RReferenceStub> implements RReference {
  public RReferenceBase(ASTNode node) {
    super(node);
  }

  public RReferenceBase(RReferenceStub stub, final IStubElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRReference(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RPsiElement getValue() {
    // Reference
    final PsiElement delimiter = getDelimiter();
    // Without a delimiter there is no receiver/value split, so no value can be found.
    if (delimiter == null) {
      return null;
    }
    PsiElement elem = delimiter.getNextSibling();

    // Optional spaces and semicolons
    while (elem != null) {
      // The first sibling after the delimiter that is an RPsiElement is the value. For `a.b` that
      // is the `b` element.
      if (elem instanceof RPsiElement) {
        return (RPsiElement) elem;
      }
      elem = elem.getNextSibling();
    }

    return null;
  }

  @Override
  @Nullable
  public RPsiElement getReceiver() {
    final PsiElement delimiter = getDelimiter();
    if (delimiter == null) {
      return null;
    }
    // The first RPsiElement child counts as the receiver only if it precedes the delimiter. If the
    // first Ruby element comes after the delimiter, the receiver is null.
    final RPsiElement receiver = RubyPsiUtil.getChildByFilter(this, RPsiElement.class, 0);

    // If we are before delimiter
    return receiver != null && RubyPsiUtil.isBefore(receiver, delimiter) ? receiver : null;
  }

  @Nullable
  public abstract PsiElement getDelimiter();

  @Override
  @NotNull
  public String getName() {
    final RPsiElement identifier = getValue();
    // With no value the name is an empty string rather than null, which keeps the @NotNull
    // contract.
    return identifier != null ? identifier.getText() : "";
  }

  @Override
  @Nullable
  public PsiReference getReference() {
    // The result is cached on this element with the element itself as the dependency. A null
    // result is cached as well.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(getReferenceInner(), RReferenceBase.this));
  }

  protected PsiReference getReferenceInner() {
    // rcvr.rvalue
    final RPsiElement receiver = getReceiver();
    final RPsiElement rvalue = getValue();
    // Both sides are required. An incomplete expression such as `a.` has no value, so it yields no
    // reference.
    if (receiver == null || rvalue == null) {
      return null;
    }

    // A value that acts as a class, module or method name gets no qualified reference here.
    if (RubyPsiUtil.isClassModuleOrMethodName(rvalue)) {
      return null;
    }

    if (isConstructorLike()) {
      // Empty method call
      // h = Holder.new
      return new NewQualifiedReference(this, receiver, rvalue);
    } else {
      return new RQualifiedReference(this, receiver, rvalue);
    }
  }

  public boolean isConstructorLike() {
    final RPsiElement rvalue = getValue();

    if (rvalue != null) {
      // The text is compared exactly, so `Holder.new` matches but `Holder.New` and `Holder.new2`
      // do not.
      final String value = rvalue.getText();

      // Constructor simple version:
      return "new".equals(value);
    } else {
      return false;
    }
  }

  public boolean isClassCall() {
    final RPsiElement rvalue = getValue();
    if (rvalue != null) {
      final String value = rvalue.getText();

      // CLASS like . class call
      return "class".equals(value);
    } else {
      return false;
    }
  }

  @NotNull
  @Override
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public boolean isCall() {
    // The reference counts as a call only when its value is an RPossibleCall. A missing value
    // gives false.
    return getValue() instanceof RPossibleCall;
  }

  @Nullable
  @Override
  public PsiElement getPsiCommand() {
    final RPsiElement rvalue = getValue();
    // The PSI command and the command are delegated to the value. A missing value or one that is
    // not a call yields null.
    return !(rvalue instanceof RPossibleCall) ? null : ((RPossibleCall) rvalue).getPsiCommand();
  }

  @Nullable
  @Override
  public String getCommand() {
    final RPsiElement rvalue = getValue();
    return !(rvalue instanceof RPossibleCall) ? null : ((RPossibleCall) rvalue).getCommand();
  }

  @NotNull
  @Override
  protected RubyCallType<?> computeCallType() {
    final String command = getCommand();
    // With no command text the call type is UNKNOWN. Otherwise the registry maps the command name,
    // together with this element, to a call type.
    return command != null ? RubyCallTypeRegistry.getInstance().getCallType(command, this) : RubyCallType.UNKNOWN;
  }

  @NotNull
  @Override
  public List<RPsiElement> getArguments() {
    // A bare qualified reference carries no arguments here, so this list is always empty.
    return Collections.emptyList();
  }

  public static boolean doesResolveToConstant(@NotNull final RReference reference) {
    final RPsiElement rvalue = reference.getValue();
    // Returns true only when the value is a constant that itself reports referring to a constant.
    // Any other kind of value gives false.
    return rvalue instanceof RConstant && ((RConstant) rvalue).doesReferenceToConstant();
  }
}
