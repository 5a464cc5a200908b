// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLDocumentImpl.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLDocumentImpl extends YAMLPsiElementImpl implements YAMLDocument {
  YAMLDocumentImpl(YAMLFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public YAMLValue getTopLevelValue() {
    for (YAMLPsiElementImpl child : myChildren) {
      if (child instanceof YAMLValue) return (YAMLValue)child;
    }
    return null;
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitDocument(this);
  }
}
