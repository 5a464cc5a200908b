// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor.
package org.jetbrains.yaml.psi;

public class YamlRecursivePsiElementVisitor {
}
