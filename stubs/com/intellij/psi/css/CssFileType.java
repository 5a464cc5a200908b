// Stand-in for the CSS plug-in: com.intellij.psi.css.CssFileType.
package com.intellij.psi.css;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .css files. */
public class CssFileType extends LanguageFileType {
  public static final CssFileType INSTANCE = new CssFileType();

  private CssFileType() {
    super(com.intellij.psi.css.CssLanguage.INSTANCE);
  }

  public String getName() {
    return "CSS";
  }

  public String getDescription() {
    return "Cascading style sheet";
  }

  public String getDefaultExtension() {
    return "css";
  }

  /**
   * Null in this stub; the CSS plug-in gives its file icon.
   */
  public Icon getIcon() {
    return null;
  }
}
