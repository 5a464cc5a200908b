package org.jetbrains.plugins.haml.psi;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.haml.HAMLLanguage;
import org.jetbrains.plugins.haml.ruby.psi.impl.HAMLRubyFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * A HAML file seen as HAML and as the Ruby code in it.
 */
public class HAMLFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  private Set<Language> myLanguages;

  public HAMLFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return HAMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    return HTMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    if (myLanguages == null) {
      Set<Language> languages = new LinkedHashSet<>();
      languages.add(HAMLLanguage.INSTANCE);
      languages.add(RubyLanguage.INSTANCE);
      myLanguages = languages;
    }
    return myLanguages;
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    if (lang == RubyLanguage.INSTANCE) {
      return new HAMLRubyFileImpl(this);
    }
    return super.createFile(lang);
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile fileCopy) {
    return new HAMLFileViewProvider(getManager(), fileCopy, false);
  }
}
