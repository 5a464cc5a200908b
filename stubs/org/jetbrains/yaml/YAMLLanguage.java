// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLLanguage.
package org.jetbrains.yaml;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;

/** The YAML language. */
public class YAMLLanguage extends Language {
  public static final YAMLLanguage INSTANCE = new YAMLLanguage();

  static {
    // Registered here in code, not through plugin.xml as the YAML plug-in does.
    LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new YAMLParserDefinition());
  }

  private YAMLLanguage() {
    super("yaml");
  }

  @Override
  public String getDisplayName() {
    return "YAML";
  }
}
