// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLValue.
package org.jetbrains.yaml.psi;

/** A value node: a mapping, a sequence or a scalar. */
public interface YAMLValue extends YAMLPsiElement {
}
