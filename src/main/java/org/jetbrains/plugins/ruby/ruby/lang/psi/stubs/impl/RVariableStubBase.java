/*
 * Shared base for variable stubs. NamedStubBase keeps the name, and this class adds a declaration
 * flag and the symbolic expression assigned to the variable, both fixed at construction. The two
 * constructors differ only in taking the name as a StringRef or as a plain String. The default FQN
 * resolves the name against enclosing namespaces through RStubNamespaceElement, and the global and
 * instance variable subclasses override it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.NamedStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RVariableStub;

public abstract class RVariableStubBase<T extends RPsiElement & PsiNamedElement> extends NamedStubBase<T> implements RVariableStub<T> {
  private final boolean               myDeclaration;
  @NotNull private final SymbolicExpression myAssignedSymbolicExpression;

  protected RVariableStubBase(StubElement parent,
                              @NotNull IStubElementType elementType,
                              StringRef name,
                              boolean isDeclaration,
                              @NotNull SymbolicExpression assignedExpression) {
    super(parent, elementType, name);
    this.myAssignedSymbolicExpression = assignedExpression;
    this.myDeclaration = isDeclaration;
  }

  protected RVariableStubBase(StubElement parent,
                              @NotNull IStubElementType elementType,
                              String name,
                              boolean isDeclaration,
                              @NotNull SymbolicExpression assignedExpression) {
    super(parent, elementType, name);
    this.myAssignedSymbolicExpression = assignedExpression;
    this.myDeclaration = isDeclaration;
  }

  @Override
  public @NotNull SymbolicExpression getAssignedSymbolicExpression() {
    return myAssignedSymbolicExpression;
  }

  @Override
  public final boolean isDeclaration() {
    return myDeclaration;
  }

  @Override
  public @NotNull FQN getFQNWithNesting() {
    String thisName = getName();
    // Without a name no FQN can be formed, so INVALID is returned instead of a partial one.
    if (thisName == null) {
      return FQN.INVALID;
    }
    // RStubNamespaceElement.getFQNForStub combines this stub's position among its parents with the
    // name.
    return RStubNamespaceElement.getFQNForStub(this, thisName);
  }
}
