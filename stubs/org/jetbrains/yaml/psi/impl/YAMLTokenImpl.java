// Stand-in for the YAML plug-in: a leaf of its tree, such as a mapping key.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

/** A leaf: the text of a key (quotes included). */
public class YAMLTokenImpl extends YAMLPsiElementImpl {
  YAMLTokenImpl(YAMLFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
