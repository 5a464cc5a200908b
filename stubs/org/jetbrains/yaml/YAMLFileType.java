// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLFileType.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

/** The file type of .yml and .yaml files. */
public class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() {
    super(YAMLLanguage.INSTANCE);
  }

  public String getName() {
    return "YAML";
  }

  public String getDescription() {
    return "YAML";
  }

  public String getDefaultExtension() {
    return "yml";
  }

  public Icon getIcon() {
    // This stub has no icon, where the plug-in's type returns the YAML icon.
    return null;
  }
}
