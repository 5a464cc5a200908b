/*
 * Base for references that are renamed through the element's name. handleElementRename offers the
 * new name to each registered RubyNamedElementRenamer extension in order, takes the first non-null
 * result, and otherwise sets the name on the element directly. bindToElement reuses that path with
 * the target's name, and both return null when the element involved is not a PsiNamedElement.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RubyNamedElementRenamer;

public abstract class RNamedReference extends RPsiPolyVariantReferenceBase {

  @Deprecated
  public RNamedReference(Project project, RPsiElement element, RPsiElement realContext) {
    this(element, realContext);
  }

  public RNamedReference(@NotNull RPsiElement element, @NotNull RPsiElement realContext) {
    super(element, realContext);
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    if (myElement instanceof PsiNamedElement) {
      final PsiNamedElement namedElement = (PsiNamedElement)myElement;

      // delegate renaming to extension points
      for (RubyNamedElementRenamer processor : RubyNamedElementRenamer.EP_NAME.getExtensionList()) {
        // The first renamer that returns a non-null element wins, and later extensions are not
        // consulted.
        final PsiElement rename = processor.rename(this,namedElement, newElementName);
        if (rename != null) {
          return rename;
        }
      }

      return namedElement.setName(newElementName);
    }

    return null;
  }

  @Nullable
  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    if (element instanceof PsiNamedElement) {
      // Binding is done purely by renaming this reference's element to the target's name.
      return handleElementRename(((PsiNamedElement)element).getName());
    }
    return null;
  }
}
