/*
 * Handles find-usages for Cucumber step definitions written in Ruby. It accepts only call elements
 * and labels them with the presentable text of their enclosing block call.
 */
package org.jetbrains.plugins.ruby.cucumber.search;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.findUsages.RubyFindUsagesProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class CucumberRubyFindUsagesProvider extends RubyFindUsagesProvider {
  @Override
  public boolean canFindUsagesFor(@NotNull final PsiElement psiElement) {
    // Any RCall passes here, whether or not it is a step definition.
    return psiElement instanceof RCall;
  }

  @NotNull
  @Override
  public String getDescriptiveName(@NotNull PsiElement element) {
    // A step call with a do-block is wrapped in an RBlockCall, so the label comes from that
    // wrapper.
    if (element instanceof RCall) {
      final PsiElement parent = element.getParent();
      if (parent instanceof RBlockCall) {
        element = parent;
      }
    }

    if (element instanceof RBlockCall) {
      final ItemPresentation presentation = ((RBlockCall) element).getPresentation();
      if (presentation != null && presentation.getPresentableText() != null) {
        return presentation.getPresentableText();
      }
    }
    // An element with no presentation text gets an empty label instead of null.
    return "";
  }
}
