/*
 * Lets a Ruby element pass as a Java element by forwarding every place, text, tree, scope and
 * navigation query to the wrapped Ruby element. Subclasses add the Java views on top and share its
 * name handling and equality. Equality and hashing both come from the wrapped element, so wrappers
 * can be kept in sets and maps.
 */
package org.jetbrains.plugins.ruby.jruby.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Shows a Ruby element as a Java one, so that Java searches and views can take it: the place,
 * text, tree and name are the Ruby element's, and going to the wrapper goes to the Ruby code.
 * Two wrappers of the same kind over the same Ruby element are equal.
 */
public abstract class RubyPsiElementWrapper extends PsiElementBase {
  /**
   * The wrapped Ruby element; every forwarded query reads it, and it never changes after
   * construction.
   */
  protected final RPsiElement myDelegate;

  protected RubyPsiElementWrapper(@NotNull RPsiElement delegate) {
    myDelegate = delegate;
  }

  @Override
  public String getName() {
    // Elements without a name give null here, and subclasses that return getName from elsewhere
    // override this.
    return myDelegate instanceof PsiNamedElement ? ((PsiNamedElement)myDelegate).getName() : null;
  }

  /**
   * Renames the Ruby element; gives what the rename gives.
   */
  public PsiElement setName_2(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Renaming needs a named element; others fail with IncorrectOperationException instead of
    // being skipped quietly.
    if (!(myDelegate instanceof PsiNamedElement)) {
      throw new IncorrectOperationException("Cannot rename " + myDelegate);
    }
    return ((PsiNamedElement)myDelegate).setName(name);
  }

  @Override
  public Project getProject() {
    return myDelegate.getProject();
  }

  @Override
  public Language getLanguage() {
    return myDelegate.getLanguage();
  }

  @Override
  public PsiManager getManager() {
    return myDelegate.getManager();
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return myDelegate.getChildren();
  }

  @Override
  public PsiElement getParent() {
    // The parent is the Ruby parent, not a wrapper, so walking up the tree leaves the Java view
    // after one step.
    return myDelegate.getParent();
  }

  @Override
  public PsiFile getContainingFile() {
    return myDelegate.getContainingFile();
  }

  @Override
  public TextRange getTextRange() {
    return myDelegate.getTextRange();
  }

  @Override
  public int getStartOffsetInParent() {
    return myDelegate.getStartOffsetInParent();
  }

  @Override
  public int getTextOffset() {
    return myDelegate.getTextOffset();
  }

  @Override
  public String getText() {
    return myDelegate.getText();
  }

  @Override
  public PsiElement getNavigationElement() {
    // Going to the wrapper lands on the Ruby element's own navigation target.
    return myDelegate.getNavigationElement();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The visitor is handed the Ruby element, so it never sees the wrapper itself.
    myDelegate.accept(visitor);
  }

  @Override
  public boolean isValid() {
    return myDelegate.isValid();
  }

  @Override
  public boolean isPhysical() {
    return myDelegate.isPhysical();
  }

  @Override
  public GlobalSearchScope getResolveScope() {
    return myDelegate.getResolveScope();
  }

  @Override
  public SearchScope getUseScope() {
    return myDelegate.getUseScope();
  }

  @Override
  public ASTNode getNode() {
    return myDelegate.getNode();
  }

  @Override
  public void navigate(boolean requestFocus) {
    myDelegate.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myDelegate.canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return myDelegate.canNavigateToSource();
  }

  @Override
  public boolean equals(Object o) {
    // The exact runtime classes must match, so a class wrapper and another kind of wrapper over
    // the same Ruby element are not equal.
    return this == o || o != null && o.getClass() == getClass() && myDelegate.equals(((RubyPsiElementWrapper)o).myDelegate);
  }

  @Override
  public int hashCode() {
    // Hashing only the delegate keeps equal wrappers in the same bucket, as equals requires.
    return myDelegate.hashCode();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + myDelegate;
  }
}
