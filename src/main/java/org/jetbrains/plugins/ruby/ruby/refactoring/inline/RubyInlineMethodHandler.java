/*
 * Runs the Ruby inline-method refactoring, offered only in Ruby and only for RMethod elements.
 * inlineElement lets RubyInlineMethodProcessor.inspectMethod veto the method, collects usages with
 * the introduce-parameter finder, finds the caret reference, and passes these to
 * RubyInlineMethodDialog.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.inline;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.lang.Language;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.usageView.UsageInfo;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.refactoring.introduce.parameter.RubyIntroduceParameterProcessor;

public class RubyInlineMethodHandler extends InlineActionHandler {

  @Override
  public boolean isEnabledForLanguage(Language l) {
    return l instanceof RubyLanguage;
  }

  @Override
  public boolean canInlineElement(final PsiElement element) {
    return element instanceof RMethod;
  }

  @Override
  public void inlineElement(final Project project, Editor editor, PsiElement element) {
    RMethod method = (RMethod)element;
    // A false result stops here, before the usage search and the dialog.
    if(!RubyInlineMethodProcessor.inspectMethod(project, editor, method)) return;
    final Set<UsageInfo> usages = RubyIntroduceParameterProcessor.findUsages(Collections.singletonList((RMethod)element));
    boolean invokedOnReference = true;
    // The flag stays true only with two or more usages and a caret reference; for example, one
    // usage clears it here, and a null reference clears it at the next check.
    if (usages.size() <= 1) {
      invokedOnReference = false;
    }
    final PsiReference ref = TargetElementUtil.findReference(editor);
    if (ref == null) invokedOnReference = false;
    RubyInlineMethodDialog dialog = new RubyInlineMethodDialog(project, editor, method, ref, invokedOnReference);
    dialog.show();
  }
}
