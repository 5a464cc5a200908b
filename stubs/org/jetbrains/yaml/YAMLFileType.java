// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLFileType.
package org.jetbrains.yaml;

public class YAMLFileType {
}
