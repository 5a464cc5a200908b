/*
 * Ties a symbol to a single PSI element. The element gives the project, module, root symbol and
 * default declaration. When no parent is given, the parent is found from the namespace that
 * contains the element. Subclasses can get declarations from the index through the helper.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class PsiElementSymbol<T extends PsiElement> extends SymbolImpl {
  @NotNull
  protected final T myPsiElement;

  public PsiElementSymbol(@NotNull final T psiElement,
                          @Nullable final String name,
                          @NotNull final Type type) {
    // Delegates with a null parent, so getParentSymbol falls back to the enclosing namespace.
    this(psiElement, name, type, null);
  }

  public PsiElementSymbol(@NotNull final T psiElement,
                          @Nullable final String name,
                          @NotNull final Type type,
                          @Nullable final Symbol parent) {
    // Passes no explicit icon, so any icon is left to SymbolImpl.
    this(psiElement, name, type, null, parent);
  }

  public PsiElementSymbol(@NotNull final T psiElement,
                          @Nullable final String name,
                          @NotNull final Type type,
                          @Nullable final Icon explicitIcon,
                          @Nullable final Symbol parent) {
    // Takes the project from the element, so every such symbol belongs to the project of its
    // element.
    super(psiElement.getProject(), name, explicitIcon, type, parent);
    myPsiElement = psiElement;
  }

  @Override
  @NotNull
  public T getPsiElement() {
    return myPsiElement;
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
    // By default the element itself is the only declaration.
    return Collections.singletonList(getPsiElement());
  }

  @Override
  public Module getModule() {
    return ModuleUtilCore.findModuleForPsiElement(myPsiElement);
  }

  @Override
  @Nullable
  public Symbol getParentSymbol() {
    // An explicit parent wins; otherwise the symbol for the element's parent namespace container
    // is used.
    return myParent != null ? myParent :
           SymbolUtil.getSymbolByContainer(RubyPsiUtil.getParentNamespace(myPsiElement));
  }

  @Override
  @Nullable
  public Symbol getRootSymbol() {
    final RFile file = RubyPsiUtil.getRFile(myPsiElement);
    // Returns null when the element is not inside a Ruby file, since the root symbol is per file.
    return file != null ? SymbolUtil.getRootSymbol(file) : null;
  }

  @NotNull
  protected Collection<PsiElement> getDeclarationPointsFromIndex(PsiElement invocationPoint) {
    // Copies the index result into a new ArrayList, so subclasses can change or return it.
    return new ArrayList<>(SymbolUtil.getDeclarationElements(this, invocationPoint));
  }

}
