// Stand-in for the host platform's com.intellij.openapi.options.BeanConfigurable.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Getter;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A settings form of check boxes, each bound to a getter and a setter of a settings bean. */
public abstract class BeanConfigurable<T> implements UnnamedConfigurable {
  /** One check box and the bean property it edits. */
  private static final class CheckBoxField {
    final String myTitle;
    final Getter<Boolean> myGetter;
    final Consumer<Boolean> mySetter;
    final JCheckBox myCheckBox;

    CheckBoxField(String title, Getter<Boolean> getter, Consumer<Boolean> setter) {
      myTitle = title;
      myGetter = getter;
      mySetter = setter;
      myCheckBox = new JCheckBox(title);
    }

    boolean stored() {
      return Boolean.TRUE.equals(myGetter.get());
    }
  }

  private final T myInstance;
  private final String myTitle;
  private final List<CheckBoxField> myFields = new ArrayList<>();

  protected BeanConfigurable(T beanInstance) {
    this(beanInstance, null);
  }

  protected BeanConfigurable(T beanInstance, String title) {
    myInstance = beanInstance;
    myTitle = title;
  }

  protected T getInstance() {
    return myInstance;
  }

  public String getTitle() {
    return myTitle;
  }

  /** Adds a check box that shows the getter's value and stores its state through the setter. */
  protected void checkBox(String title, Getter<Boolean> getter, Consumer<Boolean> setter) {
    myFields.add(new CheckBoxField(title, getter, setter));
  }

  @Override
  public JComponent createComponent() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    for (CheckBoxField field : myFields) {
      field.myCheckBox.setSelected(field.stored());
      panel.add(field.myCheckBox);
    }
    return panel;
  }

  @Override
  public boolean isModified() {
    for (CheckBoxField field : myFields) {
      if (field.myCheckBox.isSelected() != field.stored()) return true;
    }
    return false;
  }

  @Override
  public void apply() throws ConfigurationException {
    for (CheckBoxField field : myFields) field.mySetter.accept(field.myCheckBox.isSelected());
  }

  @Override
  public void reset() {
    for (CheckBoxField field : myFields) field.myCheckBox.setSelected(field.stored());
  }
}
