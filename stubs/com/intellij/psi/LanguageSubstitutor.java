// Stand-in for the host platform's com.intellij.psi.LanguageSubstitutor.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Gives another language for some files of a language (null: no change). */
public abstract class LanguageSubstitutor {
  public abstract Language getLanguage(VirtualFile file, Project project);
}
