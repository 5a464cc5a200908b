// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLKeyValue.
package org.jetbrains.yaml.psi;

public interface YAMLKeyValue {
}
