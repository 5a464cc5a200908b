// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLSequenceItem.
package org.jetbrains.yaml.psi;

/** One item of a sequence. */
public interface YAMLSequenceItem extends YAMLPsiElement {
  YAMLValue getValue();
}
