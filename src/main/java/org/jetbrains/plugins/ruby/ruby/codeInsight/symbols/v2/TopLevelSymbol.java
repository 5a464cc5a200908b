/*
 * The scope symbol for the top level of a file. It has no name, type FILE, and no parent, and it
 * is its own root. Its FQN is the shared top-level FQN, so the nested and plain FQN coincide.
 * Child, singleton and inheritance lookups go to SymbolContainerUtil. Identity rests only on the
 * wrapped PSI element: two instances over the same element are equal, and so are two with no
 * element.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolInheritanceInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

public class TopLevelSymbol extends SymbolImpl implements ScopeSymbol {

  /**
   * May be null when built from a project alone. Then getModule falls back to the superclass and
   * toString prints just "FILE".
   */
  @Nullable
  private final PsiElement myElement;

  public TopLevelSymbol(@NotNull final PsiElement element) {
    this(element.getProject(), element);
  }

  public TopLevelSymbol(@NotNull final Project project, @Nullable final PsiElement element) {
    super(project, null, Type.FILE, null);
    myElement = element;
  }

  @Override
  public PsiElement getPsiElement() {
    return myElement;
  }

  @Override
  @NotNull
  public FQN getFQNWithNesting() {
    return getFQN();
  }

  @NotNull
  @Override
  public FQN getFQN() {
    return RTopLevelContainer.TOPLEVEL_FQN;
  }

  @Override
  public boolean isInnerReferenceToMe(@NotNull FQN reference) {
    // Only the top-level FQN itself counts as an inner reference. Any nested FQN does not.
    return getFQN().equals(reference);
  }

  @Override
  @NotNull
  public Symbol getSingletonClassSymbol() {
    return SymbolContainerUtil.getSingletonClassSymbol(this);
  }

  @Override
  @NotNull
  public SymbolInheritanceInfo getInheritanceInfo(@Nullable final PsiElement invocationPoint) {
    return SymbolContainerUtil.getSymbolInheritanceInfo(this, invocationPoint);
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, final PsiElement invocationPoint) {
    // Children are looked up under the top-level FQN.
    return SymbolContainerUtil.processOwnChildren(processor, this, getFQN(), invocationPoint);
  }

  @NotNull
  @Override
  public Symbol getRootSymbol() {
    return this;
  }

  @Nullable
  @Override
  public Symbol getParentSymbol() {
    return null;
  }

  @Nullable
  @Override
  public Module getModule() {
    // With an element, the module comes from the element's file. Otherwise the project-level
    // lookup in the superclass is used.
    return myElement != null? ModuleUtilCore.findModuleForPsiElement(myElement) : super.getModule();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TopLevelSymbol that = (TopLevelSymbol)o;

    if (myElement != null ? !myElement.equals(that.myElement) : that.myElement != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Kept consistent with equals: only the element contributes, and a null element hashes to 31.
    return 31 + (myElement != null ? myElement.hashCode() : 0);
  }

  @Override
  public String toString() {
    // Produces "FILE", "FILE: (null)" when the element has no virtual file, or "FILE: " followed
    // by the file path.
    final StringBuilder sb = new StringBuilder("FILE");
    if (myElement != null) {
      sb.append(": ");
      final VirtualFile virtualFile = RubyPsiUtil.getVirtualFileFromElement(myElement);
      if (virtualFile == null) {
        sb.append("(null)");
      } else {
        sb.append(virtualFile.getPath());
      }
    }
    return sb.toString();
  }
}
