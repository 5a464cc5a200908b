/*
 * Base PSI container that collects and memoizes the constants, fields and methods declared in it
 * and its documentation symbols. Each collection is built by a helper that receives this element
 * and its green stub, which may be null. The three lists live in fields until clearMyCaches resets
 * them, while documentation symbols use the platform cache tied to the containing file. Deletion
 * removes the node from its parent, or removes the whole file when this container is that file's
 * only top-level statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.CheckUtil;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.IncorrectOperationException;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RConstantHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFieldHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RHolderUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RContainerStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public abstract class RFieldConstantContainerBase<Stub extends RContainerStub<?>> extends RStubBasedContainerBase<Stub>
    implements RContainer, RFieldHolder, RConstantHolder, RMethodHolder, RDocumentationSymbolsHolder {
  private static final Logger LOG = Logger.getInstance(RFieldConstantContainerBase.class);

  /**
   * Filled lazily by the getters below. Null means not yet computed, and clearMyCaches sets all
   * three back to null.
   */
  private List<RConstant> myConstantDeclarations;
  private List<RField> myFieldDeclarations;
  private List<RMethod> myMethods;


  public RFieldConstantContainerBase(final ASTNode node) {
    super(node);
  }

  protected RFieldConstantContainerBase(Stub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }


  @NotNull
  @Override
  public final List<RConstant> getConstantDeclarations() {
    // Built once, then the same list instance is returned on every call until clearMyCaches runs.
    if (myConstantDeclarations == null) {
      myConstantDeclarations = RConstantHolderUtil.collectConstantDeclarations(this, getGreenStub());
    }
    return myConstantDeclarations;
  }

  @NotNull
  @Override
  public final List<RField> getFieldsDeclarations() {
    if (myFieldDeclarations == null) {
      myFieldDeclarations = RFieldHolderUtil.collectFieldDeclarations(this, getGreenStub());
    }
    return myFieldDeclarations;
  }

  @NotNull
  @Override
  public List<RMethod> getMethods() {
    if (myMethods == null) {
      myMethods = RHolderUtil.collectMethodDeclarations(this, getGreenStub());
    }
    return myMethods;
  }

  @NotNull
  @Override
  public Map<String, DocumentationSymbol> getDocumentationSymbols() {
    // Unlike the three lists, this map is held by CachedValuesManager with the containing file as
    // its dependency. It is therefore rebuilt after that file changes, without relying on
    // clearMyCaches.
    return CachedValuesManager.getCachedValue(this,
            () -> new CachedValueProvider.Result<>(
             RHolderUtil.collectDocumentationSymbols(this, getGreenStub()), getContainingFile()

    ));
  }

  @Override
  @Nullable
  public RMethod findMethodByName(String name) {
    // Linear scan in getMethods order, so with duplicate names the earliest collected method wins.
    // StringUtil.equals treats two nulls as equal, so a null name matches a method whose name is
    // null.
    for (RMethod method : getMethods()) {
      if (StringUtil.equals(method.getName(), name)) {
        return method;
      }
    }
    return null;
  }

  @Override
  public void delete() throws IncorrectOperationException {
    ASTNode parentNode = getNode().getTreeParent();
    // deleteChildInternal below needs a parent node, so a detached container fails this assertion
    // first.
    LOG.assertTrue(parentNode != null);
    CheckUtil.checkWritable(this);

    PsiElement parent = getParent();
    // Example: a file whose top compound statement holds only this class has a child count of 1.
    // In that case the file itself is deleted instead of being left empty.
    if (parent instanceof RCompoundStatement) {
      RFile file = RFileNavigator.getByRCompoundStatement((RCompoundStatement)parent);
      if (file != null) {
        if (parent.getChildren().length == 1) {
          file.delete();
          return;
        }
      }
    }
    ((CompositeElement)parentNode).deleteChildInternal(getNode());
  }

  @Override
  protected void clearMyCaches() {
    // Super runs first so inherited caches are cleared together with the three lists.
    super.clearMyCaches();
    myFieldDeclarations = null;
    myConstantDeclarations = null;
    myMethods = null;
  }

  @Override
  protected boolean isAlwaysConstant() {
    return true;
  }
}
