// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.YAMLKeyValue.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

/** A "key: value" pair of a mapping. */
public interface YAMLKeyValue extends YAMLPsiElement {
  /** The key's leaf element, or null for a pair written without a key. */
  PsiElement getKey();

  String getKeyText();

  /** The value, or null when nothing follows the colon. */
  YAMLValue getValue();

  String getValueText();

  YAMLMapping getParentMapping();

  String getName();

  /** Puts the text of the given value in place of this pair's value. */
  void setValue(YAMLValue value);
}
