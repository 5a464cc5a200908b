// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLSequenceImpl.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

public class YAMLSequenceImpl extends YAMLPsiElementImpl implements YAMLSequence {
  YAMLSequenceImpl(YAMLFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public List<YAMLSequenceItem> getItems() {
    List<YAMLSequenceItem> items = new ArrayList<>();
    for (YAMLPsiElementImpl child : myChildren) {
      if (child instanceof YAMLSequenceItem) items.add((YAMLSequenceItem)child);
    }
    return items;
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitSequence(this);
  }
}
