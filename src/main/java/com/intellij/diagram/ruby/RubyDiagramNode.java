/*
 * Wraps one Ruby container as a diagram node tied to the Ruby provider; its tooltip shows the
 * container's name with location in bold HTML.
 */
package com.intellij.diagram.ruby;

import com.intellij.diagram.PsiDiagramNode;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class RubyDiagramNode extends PsiDiagramNode<RContainer> {

  public RubyDiagramNode(RContainer psiElement) {
    super(psiElement, RubyDiagramProvider.getInstance());
  }

  @Override
  public String getTooltip() {
    RContainer element = getElement();
    return "<html><b>" + RContainerPresentationUtil.getContainerNameWithLocation(element, false) + "</b></html>";
  }
}
