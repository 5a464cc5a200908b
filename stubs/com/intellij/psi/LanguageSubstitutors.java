// Stand-in for the host platform's com.intellij.psi.LanguageSubstitutors.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The substitutors registered per language ("lang.substitutor"). */
public final class LanguageSubstitutors extends LanguageExtension<LanguageSubstitutor> {
  private static final LanguageSubstitutors ourInstance = new LanguageSubstitutors();

  private LanguageSubstitutors() {
    super("com.intellij.lang.substitutor");
  }

  public static LanguageSubstitutors getInstance() {
    return ourInstance;
  }

  /** The language the file is read in: the first substitute found, followed until none is given. */
  public Language substituteLanguage(Language language, VirtualFile file, Project project) {
    // The platform returns the first non-null substitute without a further round. This stub
    // follows substitutes for up to 10 rounds.
    for (int i = 0; i < 10; i++) {
      Language substitute = null;
      for (LanguageSubstitutor substitutor : allForLanguage(language)) {
        substitute = substitutor.getLanguage(file, project);
        if (substitute != null) break;
      }
      if (substitute == null || substitute == language) return language;
      language = substitute;
    }
    return language;
  }
}
