/*
 * Rewrites Ruby live templates expanded at a Ruby position inside an ERB file so that they fit ERB
 * tags. Postfix templates and other positions get null.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.codeInsight.template.TemplateSubstitutor;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class ErbTemplateSubstitutor implements TemplateSubstitutor {
  @Nullable
  @Override
  public TemplateImpl substituteTemplate(@NotNull final PsiFile file,
                                         final int caretOffset,
                                         @NotNull final TemplateImpl template) {
    if ("Ruby postfix templates".equals(template.getGroupName())) return null;
    if (file instanceof ERbFile && PsiUtilCore.getLanguageAtOffset(file, caretOffset).isKindOf(RubyLanguage.INSTANCE)) {
      String templateString = template.getString();
      // This closes the tag after the first template line and turns each "end" line into an ERB
      // end tag. For example, "if $C$\n  $END$\nend" becomes "if $C$ %>\n  $END$\n<% end %>".
      templateString = templateString.replaceFirst("\n", " %>\n");
      templateString = templateString.replaceAll("\n\\s*end", "\n<% end %>");
      // A copy is changed, so the original template keeps its Ruby text.
      final TemplateImpl result = template.copy();
      result.setString(templateString);
      return result;
    }
    return null;
  }
}
