// Stand-in for the host platform's com.intellij.psi.impl.PsiFileFactoryImpl.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;

/** Parses a text as a file of a language, through a view provider that keeps the text. */
public class PsiFileFactoryImpl extends PsiFileFactory {
  private final PsiManager myManager;

  public PsiFileFactoryImpl(PsiManager manager) {
    myManager = manager;
  }

  @Override
  public PsiFile createFileFromText(String name, Language language, CharSequence text) {
    return createFileFromText(name, language, text, false, true);
  }

  @Override
  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled, boolean markAsCopy) {
    // The eventSystemEnabled and markAsCopy flags are ignored here, and the file has no virtual
    // file under it; the platform puts the text in a light virtual file and honours both flags.
    return create(name, language, null, text);
  }

  @Override
  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return createFileFromText(name, fileType, text, 0, false, true);
  }

  @Override
  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp, boolean eventSystemEnabled) {
    return createFileFromText(name, fileType, text, modificationStamp, eventSystemEnabled, true);
  }

  @Override
  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp,
                                    boolean eventSystemEnabled, boolean markAsCopy) {
    Language language = fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage() : null;
    return create(name, language, fileType, text);
  }

  @Override
  public PsiFile createFileFromText(CharSequence text, PsiFile original) {
    PsiFile file = create(original.getName(), original.getLanguage(), original.getFileType(), text);
    if (file instanceof PsiFileImpl impl) impl.setOriginalFile(original);
    return file;
  }

  /** The file of the language over the virtual file (a file that lives in memory, say). */
  public PsiFile trySetupPsiForFile(com.intellij.openapi.vfs.VirtualFile file, Language language, boolean physical, boolean markAsCopy) {
    FileViewProvider provider = new SingleRootFileViewProvider(myManager, file, physical, language);
    return provider.getPsi(language);
  }

  /** The file is made as the language's view provider would make it, but over the given text. */
  private PsiFile create(String name, Language language, FileType fileType, CharSequence text) {
    if (language == null) return null;
    FileViewProvider provider = new SingleRootFileViewProvider(myManager, null, false, language);
    provider.setContent(text);
    provider.setFileName(name);
    provider.setFileType(fileType != null ? fileType : language.getAssociatedFileType());
    return provider.getPsi(language);
  }
}
