package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.RControlFlowBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;

/**
 * Base of the Ruby containers (classes, modules, methods, embedded top-level code): the structure
 * elements, the body, the FQN from the name element and the enclosing namespaces, and the scope
 * and control flow, which are built on first use and dropped by {@link #clearMyCaches()}.
 */
public abstract class RContainerBase<T extends StubElement> extends RStubBasedPsiElementBase<T> implements RContainer {
  /**
   * Built lazily and dropped by clearMyCaches. The fields are volatile, so a value built on one
   * thread is seen by others. Two threads may both build one at once; each gets a complete result,
   * and the last write is kept.
   */
  @Nullable private volatile Scope myScope;
  @Nullable private volatile RControlFlow myControlFlow;

  public RContainerBase(@NotNull final ASTNode node) {
    super(node);
  }

  protected RContainerBase(@NotNull final T stub, @NotNull final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /**
   * The element that names the container (the class or method name); null when it has none.
   */
  @Nullable
  public RPsiElement getNameElement() {
    return PsiTreeUtil.getChildOfType(this, RName.class);
  }

  /**
   * The body: statements with their rescue, else and ensure blocks.
   */
  @Nullable
  public RBodyStatement getBody() {
    return PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
  }

  @Override
  @NotNull
  public List<RPsiStructureElement> getStructureElements() {
    return RContainerUtil.getStructureElements(this, getGreenStub());
  }

  @Override
  public List<RPsiElement> getStatements() {
    return getCompoundStatement().getStatements();
  }

  @Override
  @NotNull
  public RCompoundStatement getCompoundStatement() {
    final RBodyStatement body = getBody();
    // With a body, the statements live in the body's compound statement. Without one, a compound
    // statement must sit directly below the container.
    final RCompoundStatement compoundStatement = body != null ? body.getCompoundStatement()
                                                              : PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
    // Every container must have one of the two shapes. Otherwise this fails when assertions are
    // on, and returns null when they are off.
    assert compoundStatement != null : "Container without a body: " + this;
    return compoundStatement;
  }

  /**
   * The last part of the container's name (B for class A::B).
   */
  @Override
  @NotNull
  public String getName() {
    return getFQN().getShortName();
  }

  /**
   * The container's own name as written (A::B for class A::B), without the enclosing namespaces.
   */
  @Override
  @NotNull
  public FQN getFQN() {
    final RPsiElement nameElement = getNameElement();
    if (nameElement instanceof RName) {
      return ((RName)nameElement).getFQN();
    }
    // A container without a name element gets INVALID, never null.
    if (nameElement == null) return FQN.INVALID;
    // the object of class << OBJECT that is no class's name (a variable, an assignment, a call) is one name, as written
    final PsiElement object = nameElement.getFirstChild();
    if (nameElement instanceof RClassObject && !(object instanceof RConstant || object instanceof RColonReference || object instanceof RPseudoConstant)) {
      // One segment holding the whole object text as written, rather than the FQN.of form used for
      // constant names below.
      return FQN.Builder.create(List.of(nameElement.getText()), false);
    }
    return FQN.of(nameElement.getText());
  }

  /**
   * The FQN within the enclosing namespaces (Outer::A::B for class A::B inside module Outer).
   */
  @Override
  @NotNull
  public FQN getFQNWithNesting() {
    final RNamespace parent = RubyPsiUtilBase.getParentNamespace(this);
    // Recursive: each enclosing namespace contributes its own nesting first. With no enclosing
    // namespace, the own FQN stands alone.
    return parent != null ? FQN.Builder.concat(parent.getFQNWithNesting(), getFQN()) : getFQN();
  }

  @Override
  @NotNull
  public Scope getScope() {
    // Reads the volatile field into a local once, so a clearMyCaches call between the check and
    // the return cannot make this return null.
    Scope scope = myScope;
    if (scope == null) {
      myScope = scope = new ScopeImpl(this);
    }
    return scope;
  }

  @Override
  @NotNull
  public RControlFlow getControlFlow() {
    // Same single-read pattern as getScope. A new control flow is built from the current tree
    // after each clearMyCaches.
    RControlFlow controlFlow = myControlFlow;
    if (controlFlow == null) {
      myControlFlow = controlFlow = new RControlFlowBuilder().buildControlFlow(this);
    }
    return controlFlow;
  }

  /**
   * Whether the container's name always stands for a constant, as a class or module name does; a
   * method's name may only look like one.
   */
  protected boolean isAlwaysConstant() {
    return false;
  }

  /**
   * Called when the tree under the container changes.
   */
  public void subtreeChanged() {
    // Any change below the container may alter its scope or control flow, so both are dropped and
    // rebuilt on next use rather than patched.
    clearMyCaches();
  }

  /**
   * Drops the scope and control flow, to be built again from the changed tree.
   */
  protected void clearMyCaches() {
    myScope = null;
    myControlFlow = null;
  }

}
