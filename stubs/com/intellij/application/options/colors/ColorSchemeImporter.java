// Stand-in for the host platform's com.intellij.application.options.colors.ColorSchemeImporter.
package com.intellij.application.options.colors;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.options.SchemeFactory;
import com.intellij.openapi.options.SchemeImportException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Imports a color scheme from a file; registered under com.intellij.schemeImporter. */
public abstract class ColorSchemeImporter {

  public abstract EditorColorsScheme importScheme(Project project, VirtualFile selectedFile, EditorColorsScheme currentScheme,
                                                  SchemeFactory<EditorColorsScheme> schemeFactory) throws SchemeImportException;

  public String getAdditionalImportInfo(EditorColorsScheme scheme) {
    return null;
  }

  public VirtualFile getImportFile() {
    return null;
  }
}
