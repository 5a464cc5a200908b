/*
 * Filters which parse errors are highlighted. In Slim-type files, an error is shown only if its
 * element's language is Slim, HTML or XML, so errors in other languages, such as the Ruby tree,
 * are hidden.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.codeInsight.highlighting.HighlightErrorFilter;
import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiErrorElement;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.SlimFileType;
import org.jetbrains.plugins.slim.SlimLanguage;

public class SlimRubyErrorFilter extends HighlightErrorFilter {

  private static final List<Language> LANGUAGES_TO_HIGHLIGHT_ERROR = Arrays.asList(
      SlimLanguage.INSTANCE,
      HTMLLanguage.INSTANCE,
      XMLLanguage.INSTANCE);

  @Override
  public boolean shouldHighlightErrorElement(@NotNull PsiErrorElement element) {
    final VirtualFile vFile = element.getContainingFile() != null ? element.getContainingFile().getVirtualFile() : null;
    if (vFile != null && vFile.getFileType() instanceof SlimFileType) {
      return LANGUAGES_TO_HIGHLIGHT_ERROR.contains(element.getLanguage());
    }
    // Reached when the file type is not Slim or no virtual file is found, so such errors stay
    // visible.
    return true;
  }
}
