/*
 * PSI element for a Ruby singleton-class block, the kind whose presentable name starts with "<< ".
 * It is stub-based: getFQN reads the FQN from the green stub when one exists, and otherwise builds
 * a singleton-class FQN from the base-class result. The object expression is the first
 * CLASS_OBJECT child. That child serves as the name element, and isSelfObject inspects it so that
 * getPresentableName can name the enclosing class or module instead. The element cannot be renamed
 * and has no class name or superclass FQN; presentation and icon come from
 * RObjectClassPresentationUtil.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RObjectClassStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RObjectClassPresentationUtil;

public class RObjectClassImpl extends RClassBase<RObjectClassStub> implements RObjectClass,
                                                                              StubBasedPsiElement<RObjectClassStub> {
  public RObjectClassImpl(ASTNode astNode) {
    super(astNode);
  }

  public RObjectClassImpl(RObjectClassStub rObjectClassStub) {
    super(rObjectClassStub, RubyStubElementTypes.OBJECT_CLASS);
  }

  @Override
  @NotNull
  public String getPresentableName() {
    // The default name is the caller part of this element's FQN; it is replaced only when the
    // object is self and a parent container exists.
    String className = getFQN().getCallerFQN().getFullPath();

    if (isSelfObject()) {
      // For self, the name comes from the nearest class or module around the parent container. For
      // example, self inside class Foo yields "<< Foo", and self at top level with no enclosing
      // class or module yields "<< main".
      RContainer elementToGetFQN = getParentContainer();

      if (elementToGetFQN != null) {
        elementToGetFQN = RubyPsiUtil.getContainingRClassOrModule(elementToGetFQN);
        if (elementToGetFQN == null) {
          className = "main";
        }
        else {
          className = elementToGetFQN.getFQN().getFullPath();
        }
      }
    }

    return "<< " + className;
  }

  public boolean isSelfObject() {
    RClassObject object = getObject();

    // The object's first child must be a pseudo-constant whose text equals the string form of the
    // kSELF token. A null object, or any other expression, gives false.
    return
      object != null &&
      object.getFirstChild() instanceof RPseudoConstant &&
      RubyTokenTypes.kSELF.toString().equals(object.getFirstChild().getText());
  }

  @Nullable
  public RClassObject getObject() {
    // Index 0 picks the first CLASS_OBJECT child; null when there is none.
    PsiElement result = RubyPsiUtil.getChildByFilter(this, RubyElementTypes.CLASS_OBJECT, 0);
    // noinspection ConstantConditions
    return result != null ? (RClassObjectImpl)result : null;
  }

  @NotNull
  public FQN getFQN() {
    // getGreenStub returns the stub only while one is held, so the stored FQN is used without
    // walking the tree; otherwise the FQN is computed from the AST.
    RContainerStub stub = (RContainerStub)getGreenStub();
    if (stub != null) return stub.getFQN();
    return RObjectClass.makeSingletonClassFQN(super.getFQN());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the specific visitRObjectClass callback; any other visitor falls back to
    // the base handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRObjectClass(this);
    } else {
      super.accept(visitor);
    }
  }

  public RPsiElement getNameElement() {
    // The name element is the object expression, so it is null whenever getObject finds no
    // CLASS_OBJECT child.
    return getObject();
  }

  // Renaming singleton classes is not supported
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Always returns null and leaves the tree unchanged.
    return null;
  }

  @Nullable
  public RName getClassName() {
    return null;
  }

  @Nullable
  public FQN getSuperClassFQN() {
    return null;
  }

  public ItemPresentation getPresentation() {
    return RObjectClassPresentationUtil.getPresentation(this);
  }

  @Nullable
  public Icon getIcon(int flags) {
    return RObjectClassPresentationUtil.getIcon();
  }
}
