// Stand-in for the host platform's com.intellij.application.options.CodeStyle.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

/** The code style settings: one set per project, kept with the project; the defaults otherwise. */
public class CodeStyle {
  private static final Key<CodeStyleSettings> SETTINGS_KEY = Key.create("CodeStyle.settings");
  private static final CodeStyleSettings ourDefaults = new CodeStyleSettings();

  public static synchronized CodeStyleSettings getSettings(Project project) {
    if (project == null) return ourDefaults;
    CodeStyleSettings settings = project.getUserData(SETTINGS_KEY);
    if (settings == null) {
      settings = new CodeStyleSettings();
      project.putUserData(SETTINGS_KEY, settings);
    }
    return settings;
  }

  public static CodeStyleSettings getSettings(PsiFile file) {
    return getSettings(file.getProject());
  }

  public static CommonCodeStyleSettings.IndentOptions getIndentOptions(PsiFile file) {
    // Only the file type decides the indent options here, while the platform can give a single
    // file its own indent options, for example from detected indentation.
    return getSettings(file).getIndentOptions(file.getFileType());
  }
}
