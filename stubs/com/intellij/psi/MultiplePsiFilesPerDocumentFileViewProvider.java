// Stand-in for the host platform's com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The view of a file in several languages over one text: a PSI file a language, made on first use. */
public abstract class MultiplePsiFilesPerDocumentFileViewProvider extends FileViewProvider {
  private final Map<Language, PsiFile> myRoots = new ConcurrentHashMap<>();

  protected MultiplePsiFilesPerDocumentFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled) {
    super(manager, virtualFile, eventSystemEnabled);
  }

  @Override
  public PsiFile getPsi(Language target) {
    if (!getLanguages().contains(target)) return null;
    PsiFile file = myRoots.get(target);
    if (file == null) {
      synchronized (this) {
        file = myRoots.get(target);
        if (file == null) {
          file = createFile(target);
          if (file == null) return null;
          myRoots.put(target, file);
        }
      }
    }
    return file;
  }

  protected PsiFile createFile(Language lang) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    return definition == null ? null : definition.createFile(this);
  }

  public PsiFile getCachedPsi(Language target) {
    return myRoots.get(target);
  }

  /** The element at the offset in the language whose leaf there is the most specific. */
  @Override
  public PsiElement findElementAt(int offset) {
    PsiElement base = findElementAt(offset, getBaseLanguage());
    if (base == null || !(base.getParent() instanceof PsiFile) &&
                        !(base instanceof com.intellij.psi.templateLanguages.OuterLanguageElement)) {
      if (base != null) return base;
    }
    for (Language language : getLanguages()) {
      if (language == getBaseLanguage()) continue;
      PsiElement element = findElementAt(offset, language);
      if (element != null && !(element instanceof com.intellij.psi.templateLanguages.OuterLanguageElement)) return element;
    }
    return base;
  }

  protected abstract MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile fileCopy);

  @Override
  public FileViewProvider createCopy(VirtualFile copy) {
    return cloneInner(copy);
  }
}
