// Stand-in for the host platform's com.intellij.psi.SingleRootFileViewProvider.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

/** The view of a file in one language: one PSI file made by the language's parser definition. */
public class SingleRootFileViewProvider extends FileViewProvider {
  private final Language myBaseLanguage;
  private volatile PsiFile myPsiFile;

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile virtualFile) {
    this(manager, virtualFile, true);
  }

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled) {
    this(manager, virtualFile, eventSystemEnabled, null);
  }

  public SingleRootFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled, Language language) {
    super(manager, virtualFile, eventSystemEnabled);
    myBaseLanguage = language;
  }

  @Override
  public Language getBaseLanguage() {
    if (myBaseLanguage != null) return myBaseLanguage;
    FileType type = getFileType();
    return type instanceof LanguageFileType ? ((LanguageFileType)type).getLanguage() : Language.ANY;
  }

  @Override
  public Set<Language> getLanguages() {
    return Collections.singleton(getBaseLanguage());
  }

  @Override
  public PsiFile getPsi(Language target) {
    if (target != getBaseLanguage()) return null;
    PsiFile file = myPsiFile;
    if (file == null) {
      synchronized (this) {
        file = myPsiFile;
        if (file == null) myPsiFile = file = createFile(target);
      }
    }
    return file;
  }

  protected PsiFile createFile(Language lang) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    return definition == null ? null : definition.createFile(this);
  }

  /** The stand-in host reads files of any size: there is no limit to lift. */
  public static void doNotCheckFileSizeLimit(VirtualFile file) {
  }

  /**
   * The language is not checked: the cached file comes back for any language, where the platform
   * gives null for one other than the base language.
   */
  public PsiFile getCachedPsi(Language target) {
    return myPsiFile;
  }

  @Override
  public FileViewProvider createCopy(VirtualFile copy) {
    return new SingleRootFileViewProvider(getManager(), copy, false, myBaseLanguage);
  }
}
