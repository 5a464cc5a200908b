// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinFileType.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .feature files. */
public class GherkinFileType extends LanguageFileType {
  public static final GherkinFileType INSTANCE = new GherkinFileType();

  private GherkinFileType() {
    super(GherkinLanguage.INSTANCE);
  }

  public String getName() {
    return "Cucumber";
  }

  public String getDescription() {
    return "Cucumber scenario files";
  }

  public String getDefaultExtension() {
    return "feature";
  }

  /**
   * No icon is given here, unlike the plug-in's file type, which shows a Cucumber icon.
   */
  public Icon getIcon() {
    return null;
  }
}
