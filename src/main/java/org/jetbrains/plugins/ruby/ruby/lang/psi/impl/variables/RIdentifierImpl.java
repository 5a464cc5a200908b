/*
 * Models a bare identifier that is either a local variable or parameter, or a call of a method
 * with no receiver and no arguments. isCall chooses between the two by asking the enclosing scope
 * whether it declares a variable of this name. The scope is fetched under a recursion guard,
 * because building it asks identifiers again whether they are calls. All parameter predicates
 * start from the argument list that declares the identifier, and differ only in which construct
 * owns that list. The name comes from the stub when there is one, and the reference and type are
 * computed lazily through shared caches.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IStubElementType;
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
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RIdentifierReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPossibleCallElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RIdentifierStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * An identifier: a local variable or parameter when the scope declares it, else a call of a
 * method without receiver and arguments.
 */
public class RIdentifierImpl extends RPossibleCallElementBase<RIdentifierStub> implements RIdentifier {
  public RIdentifierImpl(@NotNull final ASTNode node) {
    super(node);
  }

  /**
   * Stub-based form; the stub element type is supplied by the caller, not fixed here as in
   * RConstantImpl.
   */
  public RIdentifierImpl(@NotNull final RIdentifierStub stub, @NotNull final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get visitRIdentifier; other visitors go to the base class.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRIdentifier(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public String getName() {
    final RIdentifierStub stub = getGreenStub();
    // The stub's command is returned as is, with no fallback to the text when it is null, unlike
    // RConstantImpl.
    return stub != null ? stub.getCommand() : getText();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String newName) throws IncorrectOperationException {
    // Any valid identifier is accepted, upper or lower case; an invalid one throws before the PSI
    // is touched.
    if (!TextUtil.isCID(newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
    return RubyPsiUtil.setElementName(this, newName, null);
  }

  @Override
  public PsiReference getReference() {
    // Cached with this element as dependency; the value may be null when createReference declines.
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(createReference(), this));
  }

  @Nullable
  private PsiReference createReference() {
    final RPsiElement context = RubyPsiUtil.getRealContext(this);
    // Without a real context, or where ResolveUtil forbids a reference, there is none.
    return context != null && ResolveUtil.canCreateReference(this) ? new RIdentifierReference(this, context) : null;
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  // ---- variables ----

  @Override
  @Nullable
  public ScopeVariable getScopeVariable() {
    // A scope is built from its holder's control flow, which asks its identifiers whether they are
    // calls: while it is being built, no variable is known.
    final ScopeHolder holder = ScopeUtil.findScopeHolder(this);
    // doPreventingRecursion returns null when this holder's scope is already being computed
    // further up the stack. Its key pairs Scope.class with the holder, so different holders don't
    // block each other. Memoization is off (false), so a result computed during recursion is not
    // cached.
    final Scope scope = holder == null ? null : RecursionManager.doPreventingRecursion(List.of(Scope.class, holder), false, holder::getScope);
    // No holder, a recursive call or an undeclared name all give null, which makes the identifier
    // a call.
    return scope != null ? scope.getDeclaredVariable(this, getName()) : null;
  }

  @Override
  public boolean isLocalVariable() {
    // True whenever the scope declares this name; while that scope is still being built it is
    // false.
    return getScopeVariable() != null;
  }

  @Override
  public boolean isParameter() {
    // A declaration in an argument list counts at once, without consulting the scope.
    if (isParameterDeclaration()) {
      return true;
    }
    final ScopeVariable variable = getScopeVariable();
    final RPsiElement declaration = variable != null ? variable.getFirstDeclaration() : null;
    // Otherwise this is a parameter use when the variable's first declaration is another
    // identifier that declares a parameter: in def m(x); x; end the second x points back to the
    // first.
    return declaration instanceof RIdentifier && declaration != this && ((RIdentifier)declaration).isParameterDeclaration();
  }

  @Override
  public boolean isParameterDeclaration() {
    return getDeclaringArgumentList() != null;
  }

  @Override
  public boolean isMethodParameterDeclaration() {
    final RArgumentList list = getDeclaringArgumentList();
    // A method parameter when the declaring list is a direct child of a method definition.
    return list != null && list.getParent() instanceof RMethod;
  }

  @Override
  public boolean isBlockParameterDeclaration() {
    final RArgumentList list = getDeclaringArgumentList();
    // The nearest enclosing block, method or lambda decides the kind, so a parameter of a block
    // nested in a method counts as a block parameter, not a method parameter.
    return list != null && PsiTreeUtil.getParentOfType(list, RCodeBlock.class, RMethod.class, RLambda.class) instanceof RCodeBlock;
  }

  @Override
  public boolean isLambdaParameterDeclaration() {
    final RArgumentList list = getDeclaringArgumentList();
    // The same nearest-owner search, accepting only a lambda.
    return list != null && PsiTreeUtil.getParentOfType(list, RCodeBlock.class, RMethod.class, RLambda.class) instanceof RLambda;
  }

  /**
   * The argument list that declares this identifier as a parameter, or null.
   */
  @Nullable
  private RArgumentList getDeclaringArgumentList() {
    // The navigator first checks that this identifier is itself an argument; only then is the
    // enclosing list looked up, so an identifier that merely sits somewhere under a list gives
    // null.
    return RArgumentNavigator.getByRPsiElement(this) != null ? PsiTreeUtil.getParentOfType(this, RArgumentList.class) : null;
  }

  @Override
  public boolean isRescueParameterDeclaration() {
    final PsiElement parent = getParent();
    // Only the identifier that the rescue block reports as its receiver counts, not its other
    // children.
    return parent instanceof RRescueBlock && ((RRescueBlock)parent).getReceiver() == this;
  }

  @Override
  public boolean isBlockCallLocalDeclaration() {
    // Only a direct child of the block-local variable list counts.
    return getParent() instanceof RBlockLocalVariables;
  }

  @Override
  public boolean isForLoopVariable() {
    PsiElement parent = getParent();
    PsiElement child = this;
    // Climbs out of list and RArrayToArguments wrappers, so that in for a, b in xs both a and b
    // reach the for statement. The outermost wrapper, not the identifier, is compared with the
    // loop variable.
    while (parent instanceof RListOfExpressions || parent instanceof RArrayToArguments) {
      child = parent;
      parent = parent.getParent();
    }
    return parent instanceof RForStatement && ((RForStatement)parent).getVariable() == child;
  }

  /**
   * True for an identifier that is a parameter or a local variable.
   */
  public static boolean isParameterOrLocalVariable(@Nullable final PsiElement element) {
    return element instanceof RIdentifier && (((RIdentifier)element).isParameter() || ((RIdentifier)element).isLocalVariable());
  }

  // ---- RPossibleCall ----

  @Override
  public boolean isCall() {
    // A call exactly when it is neither a parameter nor a declared local: foo with no earlier
    // assignment is a method call, but after foo = 1 it is a variable.
    return !isParameterOrLocalVariable(this);
  }

  @Override
  @NotNull
  public PsiElement getPsiCommand() {
    return this;
  }

  @Override
  @NotNull
  public String getCommand() {
    return getName();
  }

  /**
   * A receiverless call goes to the enclosing class or module (null at top level).
   */
  @Override
  @Nullable
  public RPsiElement getReceiver() {
    return RubyPsiUtil.getContainingRClassOrModule(this);
  }

  @Override
  @NotNull
  public List<RPsiElement> getArguments() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  protected RubyCallType<?> computeCallType() {
    // Variables skip the registry and get UNKNOWN; only calls are looked up by their name.
    return isCall() ? RubyCallTypeRegistry.getInstance().getCallType(getCommand(), this) : RubyCallType.UNKNOWN;
  }
}
