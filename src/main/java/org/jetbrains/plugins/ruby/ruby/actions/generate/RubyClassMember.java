/*
 * Wraps a PSI element as an entry in the member chooser, labelled with the element's presentation
 * text and icon. Its parent node wraps the element's parent container in the same way.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.navigation.NavigationItem;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyClassMember extends PsiElementMemberChooserObject implements ClassMember {

  /**
   * The element must implement NavigationItem, or the casts throw ClassCastException.
   */
  public RubyClassMember(@NotNull final PsiElement psiElement) {
    super(psiElement, ((NavigationItem)psiElement).getPresentation().getPresentableText(),
          ((NavigationItem)psiElement).getPresentation().getIcon(true));
  }

  @Override
  public MemberChooserObject getParentNodeDelegate() {
    final RPsiElement element = (RPsiElement)getPsiElement();
    PsiElement parent = element.getParentContainer();

    return new RubyClassMember(parent);
  }
}
