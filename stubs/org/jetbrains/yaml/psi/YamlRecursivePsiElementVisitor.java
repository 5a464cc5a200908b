// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.impl.YAMLPsiElementImpl;

/** Visits an element and then, depth first, all the YAML elements under it. */
public class YamlRecursivePsiElementVisitor extends YamlPsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    if (element instanceof YAMLPsiElementImpl) {
      ((YAMLPsiElementImpl)element).acceptChildren(this);
    }
  }
}
