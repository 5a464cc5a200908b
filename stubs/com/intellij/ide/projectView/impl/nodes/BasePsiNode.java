// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.BasePsiNode.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** A project view node whose value is a PSI element. */
public abstract class BasePsiNode<T extends PsiElement> extends AbstractPsiBasedNode<T> {
  protected BasePsiNode(Project project, T value, ViewSettings viewSettings) {
    super(project, value, viewSettings);
  }

  @Override
  protected PsiElement extractPsiFromValue() {
    return getValue();
  }
}
