// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLDocument.
package org.jetbrains.yaml.psi;

public class YAMLDocument {
}
