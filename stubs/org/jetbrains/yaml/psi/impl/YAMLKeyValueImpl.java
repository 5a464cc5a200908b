// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLKeyValueImpl.
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class YAMLKeyValueImpl extends YAMLPsiElementImpl implements YAMLKeyValue {
  /** The icon of a key; the stand-in draws nothing. */
  public static final Icon YAML_KEY_ICON = new Icon() {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  };

  String myKeyText;

  YAMLKeyValueImpl(YAMLFileImpl file, int start, int end, String keyText) {
    super(file, start, end);
    myKeyText = keyText;
  }

  @Override
  void adopt(YAMLPsiElementImpl fresh) {
    super.adopt(fresh);
    myKeyText = ((YAMLKeyValueImpl)fresh).myKeyText;
  }

  @Override
  public PsiElement getKey() {
    for (YAMLPsiElementImpl child : myChildren) {
      if (child instanceof YAMLTokenImpl) return child;
    }
    return null;
  }

  @Override
  public String getKeyText() {
    return myKeyText;
  }

  @Override
  public String getName() {
    return myKeyText;
  }

  @Override
  public YAMLValue getValue() {
    for (YAMLPsiElementImpl child : myChildren) {
      if (child instanceof YAMLValue) return (YAMLValue)child;
    }
    return null;
  }

  @Override
  public String getValueText() {
    YAMLValue value = getValue();
    if (value == null) return "";
    return value instanceof YAMLScalar ? ((YAMLScalar)value).getTextValue() : value.getText();
  }

  @Override
  public YAMLMapping getParentMapping() {
    return myParent instanceof YAMLMapping ? (YAMLMapping)myParent : null;
  }

  @Override
  public void setValue(YAMLValue value) {
    YAMLPsiElementImpl old = (YAMLPsiElementImpl)getValue();
    String text = value.getText();
    if (old != null) {
      myFile.replaceText(old.myStart, old.myEnd, text);
    }
    else {
      PsiElement key = getKey();
      int colon = myFile.getText().indexOf(':', key == null ? myStart : ((YAMLPsiElementImpl)key).myEnd);
      myFile.replaceText(colon + 1, colon + 1, " " + text);
    }
  }

  @Override
  public Icon getIcon(int flags) {
    return YAML_KEY_ICON;
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitKeyValue(this);
  }
}
