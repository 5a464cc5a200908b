// Stand-in for the host platform's com.intellij.lang.LanguageUtil.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutors;

/** The language of a file. */
public final class LanguageUtil {
  private LanguageUtil() {
  }

  public static Language getFileTypeLanguage(FileType fileType) {
    return fileType instanceof LanguageFileType languageFileType ? languageFileType.getLanguage() : null;
  }

  /** The language the file's PSI is in: its file type's language, as the substitutors change it. */
  public static Language getLanguageForPsi(Project project, VirtualFile file) {
    if (file == null) return null;
    Language language = getFileTypeLanguage(file.getFileType());
    return language == null ? null : LanguageSubstitutors.getInstance().substituteLanguage(language, file, project);
  }
}
