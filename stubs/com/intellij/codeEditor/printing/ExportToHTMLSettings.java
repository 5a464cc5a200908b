// Stand-in for the host platform's com.intellij.codeEditor.printing.ExportToHTMLSettings.
package com.intellij.codeEditor.printing;

import com.intellij.openapi.project.Project;

/** Where "export to HTML" writes, and whether it opens the result in a browser. */
public class ExportToHTMLSettings {
  public boolean PRINT_LINE_NUMBERS = false;
  public boolean OPEN_IN_BROWSER = false;
  public String OUTPUT_DIRECTORY;

  public static ExportToHTMLSettings getInstance(Project project) {
    return project.getService(ExportToHTMLSettings.class);
  }
}
