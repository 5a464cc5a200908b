// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLMappingImpl.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class YAMLMappingImpl extends YAMLPsiElementImpl implements YAMLMapping {
  YAMLMappingImpl(YAMLFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public Collection<YAMLKeyValue> getKeyValues() {
    List<YAMLKeyValue> result = new ArrayList<>();
    for (YAMLPsiElementImpl child : myChildren) {
      if (child instanceof YAMLKeyValue) result.add((YAMLKeyValue)child);
    }
    return result;
  }

  @Override
  public YAMLKeyValue getKeyValueByKey(String keyText) {
    for (YAMLKeyValue keyValue : getKeyValues()) {
      if (keyText.equals(keyValue.getKeyText())) return keyValue;
    }
    return null;
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitMapping(this);
  }
}
