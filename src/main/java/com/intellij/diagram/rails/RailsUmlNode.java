/*
 * Diagram node that wraps a Rails model class and is bound to the Rails UML diagram provider. Its
 * tooltip is HTML showing the container's name and location in bold, and its icon is always the
 * platform's model-class icon.
 */
package com.intellij.diagram.rails;

import com.intellij.diagram.PsiDiagramNode;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class RailsUmlNode extends PsiDiagramNode<RClass> {
    public RailsUmlNode(RClass psiElement) {
        super(psiElement, RailsUmlDiagramProvider.getInstance());
    }

    @Override
    public String getTooltip() {
        return "<html><b>"+  RContainerPresentationUtil.getContainerNameWithLocation((RContainer) getElement(), false)  + "</b></html>";
    }


    @Override
    public Icon getIcon() {
        return AllIcons.Nodes.ModelClass;
    }
}
