// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLValue.
package org.jetbrains.yaml.psi;

public class YAMLValue {
}
