/*
 * Implements the element for an ordinary Ruby method definition: visitor dispatch, name lookup,
 * caret offset, renaming and visibility. Renaming checks the new name with TextUtil before writing
 * it, then clears the cached visibility. Visibility comes from the stub when there is one.
 * Otherwise a single walk over the enclosing namespace or file sets the visibility of every method
 * it reaches, and the result is cached in myVisibility.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.VisibilityUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyVisibilityCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RMethodImpl extends RMethodBase<RMethodStub> implements RMethod, StubBasedPsiElement<RMethodStub> {
  // cached visibility; null means it has to be computed again
  private Visibility myVisibility = null;

  public RMethodImpl(ASTNode node) {
    super(node);
  }

  public RMethodImpl(RMethodStub stub) {
    super(stub, RubyStubElementTypes.METHOD);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRMethod(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    return getMethodName();
  }


  @Override
  public boolean isConstructor() {
    // A method counts as a constructor only when its FQN matches "initialize".
    return FQN.same(this.getFQN(), "initialize");
  }

  public int getOriginalTextOffset() {
    return super.getTextOffset();
  }

  @Override
  public int getTextOffset() {
    final PsiElement nameElement = getNameIdentifier();
    // Navigation lands on the method name; a nameless method falls back to the start of its own
    // text.
    return nameElement != null ? nameElement.getTextOffset() : getOriginalTextOffset();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    final RName rName = getMethodName();
    if (rName == null) {
      // With no name element, renaming does nothing and returns this.
      return this;
    }
    // The old and new names must agree on TextUtil.isAID; a mismatch in either direction is
    // rejected.
    if (TextUtil.isAID(getName()) != TextUtil.isAID(name)) {
      throw new IncorrectOperationException(RBundle.message("rename.cannot.rename.accessor.method.to.common"));
    }
    // The new name must pass at least one of isCID, isFID or isAID.
    if (!TextUtil.isCID(name) && !TextUtil.isFID(name) && !TextUtil.isAID(name)){
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", name));
    }
    rName.setName(name);
    // Clears the cached visibility so that the next getVisibility call recomputes it.
    this.myVisibility = null;
    return this;
  }

  @Override
  public RPsiElement getNameElement() {
    return getMethodName();
  }

  @Override
  @NotNull
  public Visibility getVisibility() {
    final RMethodStub stub = getGreenStub();
    // The stub branch neither reads nor fills myVisibility.
    if (stub != null)
      return stub.getScopeVisibility();

    if (myVisibility == null) {
      // The nearest enclosing namespace is the scope; a top-level method falls back to its file.
      RPsiElement psiElement = RubyPsiUtilBase.getParentNamespace(this);
      if (psiElement == null) {
        psiElement = PsiTreeUtil.getParentOfType(this, RFile.class);
      }
      if (psiElement != null) {
        // Fills myVisibility on this method and on the other methods the walk reaches, through
        // setVisibility.
        computeVisibilities(psiElement);
      }
      if (myVisibility == null) {
        // If the walk never reached this method, for example because it sits inside a skipped
        // block call, it defaults to PUBLIC.
        myVisibility = Visibility.PUBLIC;
      }
    }

    return this.myVisibility;
  }

  public void setVisibility(@NotNull Visibility visibility) {
    myVisibility = visibility;
  }

  private static void computeVisibilities(@NotNull final RPsiElement container) {
    // The starting visibility is PRIVATE at file top level and PUBLIC inside a namespace.
    final Ref<Visibility> scopeVisibility = new Ref<>(container instanceof RFile? Visibility.PRIVATE : Visibility.PUBLIC);
    // Records method names seen so far, so a named visibility call affects only earlier
    // definitions, including every method that shares the name.
    final MultiMap<String, RMethodImpl> methodsMap = new MultiMap<>();
    final RubyRecursiveElementVisitor myVisitor = new RubyRecursiveElementVisitor() {
      // The empty overrides stop the walk at nested modules, classes, object classes and block
      // calls.
      @Override
      public void visitRModule(RModule rModule) {}

      @Override
      public void visitRClass(RClass rClass) {}

      @Override
      public void visitRObjectClass(RObjectClass rMetaClass) {}

      @Override
      public void visitRMethod(final RMethod rMethod) {
        ((RMethodImpl)rMethod).setVisibility(scopeVisibility.get());
        // Each method takes the current scope visibility; its body is not walked, so nested
        // definitions are not reached.
        methodsMap.putValue(rMethod.getName(), (RMethodImpl)rMethod);
      }

      @Override
      public void visitRBlockCall(RBlockCall blockCall) {}

      @Override
      public void visitRCall(@NotNull RCall rCall) {
        final RubyCallType<?> type = rCall.getCallType();
        if (type instanceof RubyVisibilityCallType) {
          final Visibility visibility = ((RubyVisibilityCallType)type).getVisibility();
          // For `private def x` style calls, the inline method is first recorded and then given
          // the call's visibility, and the rest of the call's data is skipped.
          for (String arg : rCall.getData((RubyVisibilityCallType)type)) {
            if (RubyVisibilityCallType.isMethodArg(arg)) {
              RPsiElement firstArg = ContainerUtil.getFirstItem(rCall.getArguments());
              if (firstArg instanceof RMethodImpl) {
                this.visitRMethod((RMethodImpl)firstArg);
                ((RMethodImpl)firstArg).setVisibility(visibility);
                return;
              }
            }
            // Names not defined earlier are ignored, so `private :b` placed before `def b` has no
            // effect.
            if (methodsMap.containsKey(arg)) {
              for (RMethodImpl method : methodsMap.get(arg)) {
                method.setVisibility(visibility);
              }
            }

          }
        }
      }

      @Override
      public void visitRIdentifier(RIdentifier rIdentifier) {
        // A recognised visibility-change identifier changes the scope visibility for every method
        // visited after it.
        if (VisibilityUtil.isVisibilityChangeCall(rIdentifier.getNode())) {
          Visibility value = VisibilityUtil.getVisibility(rIdentifier.getText());
          assert value != null : "Scope visibility cannot be null here";
          scopeVisibility.set(value);
        }
      }
    };
    // Children are visited in source order. Example in a class: `def a`, `private`, `def b`,
    // `public :b` ends with a PUBLIC, and b PRIVATE and then PUBLIC.
    container.acceptChildren(myVisitor);
  }
}
