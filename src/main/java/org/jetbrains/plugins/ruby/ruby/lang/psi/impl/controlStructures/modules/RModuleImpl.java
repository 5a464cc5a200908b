/*
 * Implements the syntax-tree element for a Ruby module definition, which can be built either from
 * an index stub or from a parsed node. Every name operation (name identifier, renaming, text
 * offset, name element) goes through getModuleName, which is the first RName child. The qualified
 * name comes from the symbol that SymbolUtil finds for this container. The type comes from the
 * TypeInferenceContext cache. A null @NotNull argument or a null @NotNull return value is passed
 * to a private helper, which builds a message and throws.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modules;

import com.intellij.lang.ASTNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RFieldConstantContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RModuleStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.presentation.RModulePresentationUtil;

public class RModuleImpl extends RFieldConstantContainerBase<RModuleStub> implements StubBasedPsiElement<RModuleStub>,
        RModule, RFormatStructureElement, RWrapLastChild {
  /**
   * Builds the element from an index stub and tags it with the MODULE element type.
   */
  public RModuleImpl(RModuleStub rModuleStub) {
    super(rModuleStub, RubyStubElementTypes.MODULE);
  }

  /**
   * Builds the element from a parsed node instead of a stub.
   */
  public RModuleImpl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      $$$reportNull$$$0(0);
    }
    // Ruby-aware visitors get the module-specific callback; any other visitor falls back to the
    // generic traversal.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRModule(this);
    } else
      super.accept(visitor);
  }

  /**
   * Reports every module as a valid namespace, without any check.
   */
  public boolean isValidNamespace() {
    return true;
  }

  @Nullable
  @Override
  public RName getModuleName() {
    // Returns null when the parser produced no name child, and every name-related method here
    // passes that null on.
    return PsiTreeUtil.getChildOfType(this, RName.class);
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    return getModuleName();
  }

  /**
   * Renames in place through the RName child; if there is no name child nothing changes, and this
   * element is returned in both cases.
   */
  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    if (name == null) {
      $$$reportNull$$$0(1);
    }
    RName rName = getModuleName();
    if (rName != null) {
      rName.setName(name);
    }
    return this;
  }

  /**
   * Gives the plain start offset of the element, skipping the name-based override below.
   */
  public int getOriginalTextOffset() {
    return super.getTextOffset();
  }

  /**
   * Points navigation at the name rather than the keyword; for example, in "module Foo" starting
   * at offset 0 this returns 7, where Foo begins, and without a name child it returns 0.
   */
  @Override
  public int getTextOffset() {
    RName moduleName = getModuleName();
    return moduleName != null ? moduleName.getTextOffset() : getOriginalTextOffset();
  }

  public RPsiElement getNameElement() {
    return getModuleName();
  }

  public ItemPresentation getPresentation() {
    return RModulePresentationUtil.getPresentation(this);
  }

  public Icon getIcon(int flags) {
    return RModulePresentationUtil.getIcon(this, flags);
  }

  /**
   * Returns null when no symbol is registered for this container; otherwise the path includes the
   * enclosing namespaces.
   */
  @Nullable
  public String getQualifiedName() {
    Symbol symbol = SymbolUtil.getSymbolByContainer(this);
    return symbol != null ? symbol.getFQNWithNesting().getFullPath() : null;
  }

  /**
   * Requires an RBodyStatement child, and the assert fails when assertions are enabled; a null
   * compound statement raises IllegalStateException.
   */
  @NotNull
  public RCompoundStatement getCompoundStatement() {
    RBodyStatement body = PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
    assert body != null;
    RCompoundStatement compoundStatement = body.getCompoundStatement();
    if (compoundStatement == null) {
      $$$reportNull$$$0(2);
    }
    return compoundStatement;
  }

  @Override
  @NotNull
  public RType getType() {
    // Reuses a cached type when one exists; a null result raises IllegalStateException rather than
    // being returned.
    RType cachedOrComputeType = TypeInferenceContext.getCachedOrComputeType(this);
    if (cachedOrComputeType == null) {
      $$$reportNull$$$0(3);
    }
    return cachedOrComputeType;
  }

  public Type getSymbolType() {
    return Type.MODULE;
  }

  /**
   * Codes 0 (visitor) and 1 (name) are argument failures that use a three-slot message and throw
   * IllegalArgumentException; codes 2 and 3 are return failures that use two slots and throw
   * IllegalStateException.
   */
  private static void $$$reportNull$$$0(int i) {
    String format;
    switch (i) {
      case 2:
      case 3:
        format = "@NotNull method %s.%s must not return null";
        break;
      default:
        format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
    }
    int i2;
    switch (i) {
      case 2:
      case 3:
        i2 = 2;
        break;
      default:
        i2 = 3;
        break;
    }
    // The array size matches the number of %s placeholders in the chosen format, so String.format
    // fills every slot.
    Object[] objArr = new Object[i2];
    switch (i) {
      case 1:
        objArr[0] = "name";
        break;
      case 2:
      case 3:
        objArr[0] = "org/jetbrains/plugins/ruby/ruby/lang/psi/impl/controlStructures/modules/RModuleImpl";
        break;
      default:
        objArr[0] = "visitor";
        break;
    }
    switch (i) {
      case 2:
        objArr[1] = "getCompoundStatement";
        break;
      case 3:
        objArr[1] = "getType";
        break;
      default:
        objArr[1] = "org/jetbrains/plugins/ruby/ruby/lang/psi/impl/controlStructures/modules/RModuleImpl";
        break;
    }
    switch (i) {
      case 1:
        objArr[2] = "setName";
        break;
      case 2:
      case 3:
        break;
      default:
        objArr[2] = "accept";
        break;
    }
    String format2 = String.format(format, objArr);
    RuntimeException runtimeException;
    switch (i) {
      case 2:
      case 3:
        runtimeException = new IllegalStateException(format2);
        break;
      default:
        runtimeException = new IllegalArgumentException(format2);
        break;
    }
    throw runtimeException;
  }
}
