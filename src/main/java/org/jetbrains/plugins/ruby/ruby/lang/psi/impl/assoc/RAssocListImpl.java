/*
 * Backs a list of hash pairs. getElements feeds both the name lookup and the append logic, and
 * type queries are delegated to the shared inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementWithParamDefPseudoReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RAssocListImpl extends RPsiElementWithParamDefPseudoReference implements RAssocList {

    public RAssocListImpl(final ASTNode node) {
        super(node);
    }

    @NotNull
    @Override
    public RType getType() {
        // The type comes from TypeInferenceContext, which returns a cached result or computes one.
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

    @Override
    public void accept(@NotNull final PsiElementVisitor visitor) {
        if (visitor instanceof RubyElementVisitor) {
            ((RubyElementVisitor) visitor).visitRAssocList(this);
        } else {
            super.accept(visitor);
        }
    }

    @NotNull
    public List<RPsiElement> getElements() {
        return RubyPsiUtil.getChildrenByFilter(this, RPsiElement.class);
    }

    @Nullable
    public PsiElement findValueByName(final String name) {
        // Scans in source order, so with duplicate keys the first match wins. Elements that are
        // not pairs are skipped, and a null name throws NullPointerException.
        for (RPsiElement element : getElements()) {
            if (element instanceof RAssoc) {
                if (name.equals(((RAssoc) element).getKeyText())) {
                    return ((RAssoc) element).getValue();
                }
            }
        }
        return null;
    }

  @Override
  public RAssoc addAssoc(RAssoc assoc) {
    final List<RPsiElement> elements = getElements();
    // For an empty list, a newline and then the pair are placed right after the list's first
    // child.
    if (elements.isEmpty()) {
      PsiElement psiElement = RubyElementFactory.createNewLine(this);
      psiElement = addAfter(psiElement, getFirstChild());
      psiElement = addAfter(assoc, psiElement);
      // addAfter returns the node actually placed in the tree, and callers should keep that node
      // rather than the argument they passed.
      return (RAssoc) psiElement;
    }
    else {
      // Otherwise a comma and then a newline go after the last existing element, so "a => 1"
      // becomes "a => 1," followed by the new pair on its own line.
      PsiElement psiElement = addAfter(RubyElementFactory.createComma(this), elements.get(elements.size() - 1));
      psiElement = addAfter(RubyElementFactory.createNewLine(this), psiElement);
      psiElement = addAfter(assoc, psiElement);
      return (RAssoc) psiElement;
    }
  }
}
