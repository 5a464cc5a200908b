// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLDocument.
package org.jetbrains.yaml.psi;

/** One document of a YAML stream. */
public interface YAMLDocument extends YAMLPsiElement {
  /** The document's root value, or null for an empty document. */
  YAMLValue getTopLevelValue();
}
