// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLScalarImpl.
package org.jetbrains.yaml.psi.impl;

import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

public class YAMLScalarImpl extends YAMLPsiElementImpl implements YAMLScalar {
  String myValue;

  YAMLScalarImpl(YAMLFileImpl file, int start, int end, String value) {
    super(file, start, end);
    myValue = value;
  }

  @Override
  void adopt(YAMLPsiElementImpl fresh) {
    super.adopt(fresh);
    myValue = ((YAMLScalarImpl)fresh).myValue;
  }

  @Override
  public String getTextValue() {
    return myValue;
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitScalar(this);
  }
}
