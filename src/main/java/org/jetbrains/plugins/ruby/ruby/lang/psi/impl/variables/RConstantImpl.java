/*
 * Models a constant that may also be the command of a call. Its name and FQN come from the stub
 * when one is loaded, and otherwise from the source text and the reference around it. Whether it
 * is a call is asked anew each time by checking whether some call uses it as its command. That one
 * answer drives doesReferenceToConstant, getArguments and getCallType, so all three change
 * together when the constant gains or loses arguments. The reference is built lazily and cached on
 * the element, and the type comes from the shared inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RConstantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RConstantStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A constant (Foo). Written with arguments (Foo(1)) it is the command of a method call. Its FQN is
 * the stub's when there is one.
 */
public class RConstantImpl extends RVariableBase<RConstantStub> implements RConstant {
  /**
   * AST-backed form; the stub-based constructor below lets the name and FQN be answered from the
   * index without parsing the file.
   */
  public RConstantImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public RConstantImpl(@NotNull final RConstantStub stub) {
    super(stub, RubyStubElementTypes.CONSTANT);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get the specific visitRConstant callback; any other visitor falls back to the
    // base class handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRConstant(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public String getName() {
    // The green stub is read without loading the AST; a stub whose name is null falls through to
    // the source text, so Foo yields "Foo" either way.
    final RConstantStub stub = getGreenStub();
    if (stub != null) {
      final String name = stub.getName();
      if (name != null) {
        return name;
      }
    }
    return getText();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    // The new name must be a valid identifier starting with an upper-case letter, so it stays a
    // constant: renaming Foo to foo throws before any PSI is changed.
    if (!TextUtil.isCID(newName) || !Character.isUpperCase(newName.charAt(0))) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
    return RubyPsiUtil.setElementName(this, newName, null);
  }

  @Override
  public PsiReference getReference() {
    // The reference is cached with this element as its dependency, so it is rebuilt after the
    // element changes; the cached value may be null.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(createReference(), this));
  }

  @Nullable
  private PsiReference createReference() {
    // No reference is made without a real context to resolve in, or where ResolveUtil rules this
    // position out; null leaves the constant unresolved instead of failing.
    final RPsiElement context = RubyPsiUtil.getRealContext(this);
    return context != null && ResolveUtil.canCreateReference(this) ? new RConstantReference(this, context) : null;
  }

  /**
   * The constant's name within the enclosing namespace (with the receiver, for A::B).
   */
  @Override
  @NotNull
  public FQN getFQN() {
    // A stub carries the FQN recorded at indexing time, which is used before any walk over the
    // tree.
    final RConstantStub stub = getGreenStub();
    if (stub != null) {
      return stub.getFQN();
    }
    // For A::B this element is the right part of the reference, so the whole text "A::B" becomes
    // the FQN; a bare B falls through to its own name.
    final RReference reference = RReferenceNavigator.getReferenceByRightPart(this);
    if (reference != null && reference.getReceiver() != null) {
      return FQN.of(reference.getText());
    }
    return FQN.of(getName());
  }

  @Override
  @Nullable
  public RConstantHolder getHolder() {
    // Nearest ancestor that holds constants, or null when no ancestor is one.
    return PsiTreeUtil.getParentOfType(this, RConstantHolder.class);
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  /**
   * A constant refers to a constant (not a method) unless it is the command of a call: Foo(1).
   */
  @Override
  public boolean doesReferenceToConstant() {
    return !isCall();
  }

  /**
   * True while completing a constant typed where a parameter is declared (def foo(Bar|)).
   */
  public boolean isInParameterPosition() {
    return RubyPsiUtil.isInArgumentDeclaration(this);
  }

  /**
   * True for the placeholder that completion puts at the caret.
   */
  public static boolean isDummyIdentifier(@Nullable final PsiElement element) {
    // Matches by substring, so any element whose text contains the completion placeholder counts,
    // not only one equal to it.
    return element != null && element.getText().contains(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED);
  }

  // ---- RPossibleCall ----

  @Override
  public boolean isCall() {
    // True only when some call element has this constant as its command, as in Foo(1); a plain Foo
    // gives false.
    return RCallNavigator.getByCommand(this) != null;
  }

  @Override
  @NotNull
  public PsiElement getPsiCommand() {
    return this;
  }

  @Override
  @NotNull
  public String getCommand() {
    // The command is the name, so stubbed and AST-backed elements give the same command.
    return getName();
  }

  @Override
  @Nullable
  public RPsiElement getReceiver() {
    // The receiver is the left part of a qualified reference: for A::B(1) it is A; an unqualified
    // constant has none.
    final RReference reference = RReferenceNavigator.getReferenceByRightPart(this);
    return reference != null ? reference.getReceiver() : null;
  }

  @Override
  @NotNull
  public List<RPsiElement> getArguments() {
    // Arguments are borrowed from the call that has this constant as its command, and are empty
    // when there is no such call.
    final RCall call = RCallNavigator.getByCommand(this);
    return call != null ? call.getArguments() : Collections.emptyList();
  }

  @Override
  @NotNull
  public RubyCallType<?> getCallType() {
    // Only calls are looked up in the registry by command name; a plain constant gets UNKNOWN even
    // when its name matches a registered command.
    return isCall() ? RubyCallTypeRegistry.getInstance().getCallType(getCommand(), this) : RubyCallType.UNKNOWN;
  }
}
