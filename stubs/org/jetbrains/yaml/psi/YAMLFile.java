// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLFile.
package org.jetbrains.yaml.psi;

public class YAMLFile {
}
