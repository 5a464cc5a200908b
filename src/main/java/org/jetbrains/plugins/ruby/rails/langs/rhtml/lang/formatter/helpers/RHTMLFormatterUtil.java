package org.jetbrains.plugins.ruby.rails.langs.rhtml.lang.formatter.helpers;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;

/**
 * Finds the elements of the ERB tree (the tags and the template text between them) of a template
 * file.
 */
public final class RHTMLFormatterUtil {
  private RHTMLFormatterUtil() {
  }

  /**
   * The ERB tree of the file, or null when the view provider has none.
   */
  @Nullable
  public static PsiFile getRHTMLFile(@NotNull TemplateLanguageFileViewProvider viewProvider) {
    // A provider that is not a FileViewProvider yields null, and so do its callers.
    return viewProvider instanceof FileViewProvider ? ((FileViewProvider)viewProvider).getPsi(ERbLanguage.RHTML) : null;
  }

  /**
   * The element of the ERB tree that starts at the offset: the leaf there, or with topmost the
   * outermost element that starts there (the file itself at offset 0). Null when no element starts
   * exactly at the offset.
   */
  @Nullable
  public static PsiElement findRHTMLElementByStartOffset(@NotNull TemplateLanguageFileViewProvider viewProvider,
                                                        int offset,
                                                        boolean topmost) {
    final PsiFile file = getRHTMLFile(viewProvider);
    if (file == null) return null;

    PsiElement element = file.findElementAt(offset);
    if (element == null) {
      // An empty file holds no leaf; the file itself starts at 0.
      return offset == 0 && topmost ? file : null;
    }
    // The leaf contains the offset but starts before it: nothing starts exactly there.
    if (element.getTextRange().getStartOffset() != offset) return null;

    if (topmost) {
      PsiElement parent = element.getParent();
      // Climbs while the parent starts at the same offset; at offset 0 this reaches the file.
      while (parent != null && parent.getTextRange().getStartOffset() == offset) {
        element = parent;
        // Stops at the file, so the climb never goes above it to its directory.
        if (parent instanceof PsiFile) break;
        parent = parent.getParent();
      }
    }
    return element;
  }
}
