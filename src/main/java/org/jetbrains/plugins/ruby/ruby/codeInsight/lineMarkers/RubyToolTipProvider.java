/*
 * Builds HTML tool tips for gutter marks. fun finds the container that carries the mark and asks
 * the subclass for a title. It then appends one indented line per stored declaration, formatted by
 * getElementText. The declarations are fixed at construction and are reused for every tool tip.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The tool tip of a gutter mark that leads to other declarations: a title for the marked
 * container, then one line per declaration with its qualified name and file.
 */
public abstract class RubyToolTipProvider implements Function<PsiElement, String> {
  @NotNull
  protected final Collection<? extends PsiElement> myElements;

  protected RubyToolTipProvider(@NotNull Collection<? extends PsiElement> elements) {
    myElements = elements;
  }

  @Override
  public String fun(PsiElement element) {
    // A mark on a name inside a class or method still gets the enclosing container; the container
    // is null when nothing encloses the element.
    RContainer container = element instanceof RContainer ? (RContainer)element : PsiTreeUtil.getParentOfType(element, RContainer.class);
    StringBuilder builder = new StringBuilder("<html><body>");
    // The title and each line are escaped so that names holding < or & do not break the HTML.
    builder.append(StringUtil.escapeXmlEntities(getMessageString(container)));
    for (PsiElement target : myElements) {
      builder.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;").append(StringUtil.escapeXmlEntities(getElementText(target)));
    }
    return builder.append("</body></html>").toString();
  }

  /**
   * The title, for the container that carries the mark.
   */
  @NotNull
  protected abstract String getMessageString(@Nullable RContainer container);

  @NotNull
  protected String getElementText(@NotNull PsiElement element) {
    String name;
    if (element instanceof RContainer) {
      name = ((RContainer)element).getFQNWithNesting().getFullPath();
    }
    else if (element instanceof PsiNamedElement) {
      name = ((PsiNamedElement)element).getName();
    }
    else {
      name = element.getText();
    }
    PsiFile file = element.getContainingFile();
    // With a file, a declaration Foo::bar in foo.rb reads "Foo::bar (foo.rb)"; without a file only
    // the name is shown, or "null" when there is none.
    return file != null ? name + " (" + file.getName() + ")" : String.valueOf(name);
  }
}
