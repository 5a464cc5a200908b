/*
 * Adjusts Ruby live templates for Ruby code where a Ruby block will supply its own closing `end`.
 * It strips the `end` from the template text and indents each following line by two spaces,
 * returning an edited copy. Postfix templates, and files where `mustCloseRubyBlock` reports true,
 * are left alone.
 */
package org.jetbrains.plugins.ruby.rails.templates;

import com.intellij.codeInsight.template.TemplateSubstitutor;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RubyTemplateSubstitutor implements TemplateSubstitutor {
  @Override
  public TemplateImpl substituteTemplate(@NotNull PsiFile file, int caretOffset, @NotNull TemplateImpl template) {
    // Postfix templates return null before any checks, so no substituted copy is made for them.
    if ("Ruby postfix templates".equals(template.getGroupName())) {
      return null;
    }
    if (!TemplateIntegrationUtils.mustCloseRubyBlock(file)) {
      // This looks at the character before the caret, clamped to the file end; for example, caret
      // 50 in a 40-character file gives offset 39.
      int offset = Math.min(caretOffset, file.getTextLength()) - 1;
      if (PsiUtilCore.getLanguageAtOffset(file, offset).isKindOf(RubyLanguage.INSTANCE)) {
        // Example: "if c\n  body\nend" becomes "if c\n  body" and then "if c\n    body".
        String templateString = template.getString();
        // cut end if the customer is a RubyBlock, which will provide it automatically
        templateString = templateString.replaceAll("\n\\s*end", "");

        // indent every following line by two spaces
        templateString = templateString.replaceAll("\n", "\n  ");

        // The edit goes into a copy, so the registered template's text is not changed.
        TemplateImpl res = template.copy();
        res.setString(templateString);
        return res;
      }
    }
    return null;
  }
}
