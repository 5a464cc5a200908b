package org.jetbrains.plugins.slim.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.slim.SlimLanguage;

public final class SlimFileViewProvider extends SingleRootFileViewProvider implements TemplateLanguageFileViewProvider {

  public SlimFileViewProvider(final PsiManager manager, final VirtualFile virtualFile, final boolean physical) {
    super(manager, virtualFile, physical);
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    // Slim is the base language and Ruby the template data language.
    return SlimLanguage.INSTANCE;
  }

  @Override
  public @NotNull Language getTemplateDataLanguage() {
    return RubyLanguage.INSTANCE;
  }

  @Override
  public boolean supportsIncrementalReparse(@NotNull final Language rootLanguage) {
    // Incremental reparse is off for every root language, so any edit reparses the whole file.
    return false;
  }
}
