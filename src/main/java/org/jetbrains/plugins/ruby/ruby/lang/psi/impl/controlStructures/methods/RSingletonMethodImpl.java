package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RSingletonMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A method defined on one object: def self.foo, def obj.foo.
 */
public class RSingletonMethodImpl extends RMethodBase<RSingletonMethodStub>
  implements RSingletonMethod, StubBasedPsiElement<RSingletonMethodStub> {
  /**
   * This is the receiver text that means the enclosing namespace. It is also assumed when the FQN
   * has no dot.
   */
  @NonNls private static final String SELF = "self";

  public RSingletonMethodImpl(@NotNull final ASTNode node) {
    super(node);
  }

  public RSingletonMethodImpl(@NotNull final RSingletonMethodStub stub) {
    super(stub, RubyStubElementTypes.SINGLETON_METHOD);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRSingletonMethod(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RClassObject getClassObject() {
    return PsiTreeUtil.getChildOfType(this, RClassObject.class);
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    // Rename and navigation act on the method name, not on the receiver.
    return getMethodName();
  }

  @Override
  public RPsiElement getNameElement() {
    return getMethodName();
  }

  /**
   * A singleton method is never an instance constructor.
   */
  @Override
  public boolean isConstructor() {
    return false;
  }

  /**
   * Singleton methods are public unless made private with private_class_method.
   */
  @Override
  @NotNull
  public Visibility getVisibility() {
    return Visibility.PUBLIC;
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    final RName rName = getMethodName();
    if (rName == null) {
      // Without a name element there is nothing to rename, so the call does nothing and raises no
      // error.
      return this;
    }
    // The name must pass one of TextUtil's three identifier checks; otherwise rename is refused
    // with a message.
    if (!TextUtil.isCID(name) && !TextUtil.isFID(name) && !TextUtil.isAID(name)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", name));
    }
    rName.setName(name);
    return this;
  }

  /**
   * Joins the method's own FQN (receiver.name, or the name alone as the tree gives it for self) to
   * the enclosing namespace's. A receiver that names that namespace itself (self, or class A;
   * def A.foo) is not repeated: both give A::$$SINGLETON$$.foo, a method of A's singleton class, as
   * in class << self.
   */
  @NotNull
  public static FQN possiblyMergeDuplicatingReceiver(@NotNull final FQN ownFqn, @NotNull final FQN parentFqn) {
    final String own = ownFqn.getFullPath();
    final int dot = own.lastIndexOf('.');
    // Without a valid parent the own FQN is returned as it is.
    if (parentFqn == FQN.INVALID) {
      return ownFqn;
    }
    // With no dot, dot is -1, so the method is the whole path and the receiver counts as self.
    final String receiver = dot < 0 ? SELF : own.substring(0, dot);
    final String method = own.substring(dot + 1);
    // An empty receiver (".foo") also counts as self. Under parent A::B, both "B.foo" (the short
    // name) and "A::B.foo" (the full path) give the singleton form.
    if (receiver.isEmpty() || SELF.equals(receiver) || receiver.equals(parentFqn.getShortName())
        || receiver.equals(parentFqn.getFullPath())) {
      return FQN.of(RObjectClass.makeSingletonClassFQN(parentFqn).getFullPath() + "." + method);
    }
    // Any other receiver, such as "C.foo" under A, is joined to the parent as it stands.
    return FQN.Builder.concat(parentFqn, ownFqn);
  }
}
