/*
 * Presents one Slim document as two PSI trees: a Slim tree as the base and a Ruby tree as the
 * template data language. The Ruby root is created as SlimRubyFileImpl, while any other language
 * goes through the inherited file creation. Copies made by cloneInner are built as non-physical
 * providers of the same kind, over the copied file.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.slim.SlimLanguage;
import org.jetbrains.plugins.slim.ruby.psi.impl.SlimRubyFileImpl;

/**
 * A Slim file seen as Slim and as the Ruby code in it, whose tree has a Ruby file as its root.
 */
public final class SlimFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  /**
   * Fixed two-language set returned by getLanguages, so each Slim document gets both a Slim and a
   * Ruby tree.
   */
  private static final Set<Language> LANGUAGES = Set.of(SlimLanguage.INSTANCE, RubyLanguage.INSTANCE);

  public SlimFileViewProvider(final PsiManager manager, final VirtualFile virtualFile, final boolean physical) {
    super(manager, virtualFile, physical);
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    return SlimLanguage.INSTANCE;
  }

  @Override
  public @NotNull Language getTemplateDataLanguage() {
    return RubyLanguage.INSTANCE;
  }

  @Override
  public @NotNull Set<Language> getLanguages() {
    return LANGUAGES;
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    return lang == RubyLanguage.INSTANCE ? new SlimRubyFileImpl(this) : super.createFile(lang);
  }

  @Override
  protected @NotNull MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile fileCopy) {
    return new SlimFileViewProvider(getManager(), fileCopy, false);
  }

  @Override
  public boolean supportsIncrementalReparse(@NotNull final Language rootLanguage) {
    // Returning false for every root language means edits are never reparsed incrementally.
    return false;
  }
}
