// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLLanguage.
package org.jetbrains.yaml;

public class YAMLLanguage {
}
