// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLMapping.
package org.jetbrains.yaml.psi;

public class YAMLMapping {
}
