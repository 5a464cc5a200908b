/*
 * Represents one Ruby injection tag in an ERB template as a composite node whose name is the Ruby
 * code it contains, gathered from its descendant tokens.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;

public class ERbRubyInjectionTagImpl extends CompositePsiElement implements ERbRubyInjectionTag {
  public ERbRubyInjectionTagImpl() {
    super(ERbElementTypes.RHTML_XML_TAG);
  }

  @NotNull
  public String getTagText() {
    // Keeps only RUBY_CODE_CHARACTERS tokens in document order; e.g. if a tag's leaves are a
    // delimiter, ' foo ' and a delimiter, and only ' foo ' has that type, the result is ' foo '.
    // With no such tokens it is empty.
    final PsiElement[] elements = getElements();
    final StringBuilder buff = new StringBuilder();
    for (PsiElement element : elements) {
      final ASTNode treeElement = element.getNode();
      if (treeElement != null && treeElement.getElementType() == ERbTokenTypes.RUBY_CODE_CHARACTERS) {
        buff.append(treeElement.getText());
      }
    }
    return buff.toString();
  }

  private PsiElement[] getElements() {
    final List<PsiElement> elements = new ArrayList<PsiElement>();
    // acceptChildren starts at the children, so the tag itself is never added; the visitor then
    // descends depth-first, each parent before its children.
    acceptChildren(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(final PsiElement element) {
        elements.add(element);
        super.visitElement(element);
      }
    });
    return PsiUtilCore.toPsiElementArray(elements);
  }

  @NotNull
  public String getName() {
    return getTagText().trim();
  }

  @NonNls
  public String toString() {
    return "Ruby injection:" + getName();
  }
}
