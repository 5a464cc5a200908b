// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLSequenceItemImpl.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLSequenceItemImpl extends YAMLPsiElementImpl implements YAMLSequenceItem {
  YAMLSequenceItemImpl(YAMLFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public YAMLValue getValue() {
    return myChildren.isEmpty() ? null : (YAMLValue)myChildren.get(0);
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitSequenceItem(this);
  }
}
