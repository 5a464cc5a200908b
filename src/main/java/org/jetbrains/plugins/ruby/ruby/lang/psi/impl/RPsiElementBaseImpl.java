/*
 * Base PSI node for Ruby syntax elements, wrapping an AST node and reporting the Ruby language,
 * its own source text as its name, and its element type as its string form. Presentation,
 * parent-container lookup and language level all come from walking the PSI tree, and the language
 * level comes from the nearest enclosing top-level container. Subclasses can override
 * getPresentableText and getReferenceEx to change how the element is shown and resolved.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RPsiElementBaseImpl extends ASTWrapperPsiElement implements RPsiElement {
  public RPsiElementBaseImpl(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @NotNull
  public Language getLanguage() {
    return RubyFileType.RUBY.getLanguage();
  }

  @NotNull
  public String getName() {
    return getText();
  }

  public String toString() {
    return getNode().getElementType().toString();
  }

  /**
   * When the parent is an ASTDelegatePsiElement the standard AST replacement is used and its
   * result returned; otherwise the Ruby helper swaps the child in the parent and the method
   * returns the given argument object itself.
   */
  public PsiElement replace(@NotNull final PsiElement another) {
    if (getParent() instanceof ASTDelegatePsiElement)  {
      return super.replace(another);
    } else {
      RubyPsiUtilBase.replaceInParent(this, another);
      return another;
    }
  }

  public ItemPresentation getPresentation() {
    // Text comes from getPresentableText, so subclasses change what structure views show by
    // overriding that one method; no location string is given, and the open flag is ignored
    // because the icon always carries the visibility flag.
    return new ItemPresentation() {

      public String getPresentableText() {
        return RPsiElementBaseImpl.this.getPresentableText();
      }

      public String getLocationString() {
        return null;
      }

      public Icon getIcon(boolean open) {
        return RPsiElementBaseImpl.this.getIcon(Iconable.ICON_FLAG_VISIBILITY);
      }
    };
  }

  protected String getPresentableText() {
    return getName();
  }

  public RContainer getParentContainer() {
    return PsiTreeUtil.getParentOfType(this, RContainer.class);
  }

  /**
   * Walks the direct children left to right and returns the first that is an RPsiElement, or null
   * when there are no children or none qualify; the cast is sound because the loop only stops on
   * such an element or on null.
   */
  @Nullable
  protected RPsiElement getFirstRChild() {
    PsiElement current = getFirstChild();
    while (current != null) {
      if (current instanceof RPsiElement) {
        break;
      }
      current = current.getNextSibling();
    }
    return (RPsiElement)current;
  }

  /**
   * Falls back to LanguageLevel.DEFAULT when no RTopLevelContainer encloses this element, so the
   * result is null only if the container itself reports null.
   */
  @Nullable
  public LanguageLevel getLanguageLevel() {
    final RTopLevelContainer topLevelContainer = PsiTreeUtil.getParentOfType(this, RTopLevelContainer.class);
    return topLevelContainer != null ? topLevelContainer.getLanguageLevel() : LanguageLevel.DEFAULT;
  }

  /**
   * The flag has no effect here; subclasses may use it to add extra reference kinds.
   */
  @Nullable
  public PsiReference getReferenceEx(final boolean ignoreParamDefs) {
    return getReference();
  }

}
