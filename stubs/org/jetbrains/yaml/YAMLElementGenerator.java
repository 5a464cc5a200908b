// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLElementGenerator.
package org.jetbrains.yaml;

public class YAMLElementGenerator {
}
