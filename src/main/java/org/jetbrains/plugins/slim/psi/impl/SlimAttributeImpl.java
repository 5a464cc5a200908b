/*
 * Extends the XML attribute element so that an attribute whose first child is a CLASS_START or
 * ID_START token reports the name "class" or "id" when the inherited name is empty. getLocalName
 * and getName both route through patchName, so the two stay consistent. getReferences removes null
 * references and references with empty ranges, but only for those shorthand attributes. accept
 * lets a SlimVisitor handle the attribute before the normal XML dispatch.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceService;
import com.intellij.psi.impl.source.xml.XmlAttributeImpl;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;
import org.jetbrains.plugins.slim.psi.SlimVisitor;

public final class SlimAttributeImpl extends XmlAttributeImpl {
  @Override
  @NotNull
  public String getLocalName() {
    return patchName(super.getLocalName());
  }

  private String patchName(String name) {
    // StringUtil.isEmpty treats null as empty, so a missing name also falls through to the
    // first-child token check.
    if (!StringUtil.isEmpty(name)) return name;
    PsiElement firstChild = getFirstChild();
    ASTNode node = firstChild != null ? firstChild.getNode() : null;
    if (node != null) {
      if (node.getElementType() == SlimTokenTypes.CLASS_START) return "class";
      if (node.getElementType() == SlimTokenTypes.ID_START) return "id";
    }
    // Neither shorthand token: the empty or null name is returned unchanged.
    return name;
  }

  @NotNull
  @Override
  public PsiReference[] getReferences(@NotNull PsiReferenceService.Hints hints) {
    PsiReference[] refs = super.getReferences(hints);
    PsiElement firstChild = getFirstChild();
    ASTNode node = firstChild != null ? firstChild.getNode() : null;
    if (node != null && (node.getElementType() == SlimTokenTypes.CLASS_START || node.getElementType() == SlimTokenTypes.ID_START)) {
      // Keeps only references that exist and cover at least one character of the element.
      List<PsiReference> cleanedRefs = Lists.newArrayList(Collections2.filter(Arrays.asList(refs), ref -> !(ref == null || ref.getRangeInElement().isEmpty())));
      refs = cleanedRefs.toArray(PsiReference.EMPTY_ARRAY);
    }
    return refs;
  }

  @NotNull
  @Override
  public String getName() {
    return patchName(super.getName());
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SlimVisitor) {
      ((SlimVisitor)visitor).visitSlimAttribute(this);
    }
    // Runs for every visitor, including a SlimVisitor, so the Slim callback comes first and then
    // the inherited XML dispatch.
    super.accept(visitor);
  }
}
