// Stand-in for the host platform's com.intellij.psi.PsiFileFactory.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiFileFactoryImpl;

/** Makes PSI files parsed from a text, not bound to a file on disk. */
public abstract class PsiFileFactory {
  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactoryImpl(PsiManager.getInstance(project));
  }

  public abstract PsiFile createFileFromText(String name, Language language, CharSequence text);

  public abstract PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled, boolean markAsCopy);

  public abstract PsiFile createFileFromText(String name, FileType fileType, CharSequence text);

  public abstract PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp, boolean eventSystemEnabled);

  public abstract PsiFile createFileFromText(String name, FileType fileType, CharSequence text, long modificationStamp, boolean eventSystemEnabled, boolean markAsCopy);

  /** A file of the same language as the original, over the given text. */
  public abstract PsiFile createFileFromText(CharSequence text, PsiFile original);
}
