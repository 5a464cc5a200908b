// Stand-in for the host platform's com.intellij.openapi.ui.LabeledComponent.
package com.intellij.openapi.ui;

import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.components.JBLabel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** A component with a label beside it (north of it unless told otherwise). */
public class LabeledComponent<Comp extends JComponent> extends JPanel implements PanelWithAnchor {
  private final JBLabel myLabel = new JBLabel();
  private Comp myComponent;
  private String myLabelConstraints = BorderLayout.NORTH;
  private JComponent myAnchor;

  public LabeledComponent() {
    super(new BorderLayout(5, 2));
    add(myLabel, myLabelConstraints);
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text) {
    return create(component, text, BorderLayout.NORTH);
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text, String labelConstraints) {
    LabeledComponent<Comp> labeled = new LabeledComponent<>();
    labeled.setComponent(component);
    labeled.setText(text);
    labeled.setLabelLocation(labelConstraints);
    return labeled;
  }

  /** The label's text; an '&amp;' marks the mnemonic and is not shown. */
  public void setText(String text) {
    String shown = text == null ? "" : text;
    int mnemonic = shown.indexOf('&');
    if (mnemonic >= 0 && mnemonic + 1 < shown.length()) {
      myLabel.setDisplayedMnemonic(shown.charAt(mnemonic + 1));
      shown = shown.substring(0, mnemonic) + shown.substring(mnemonic + 1);
    }
    myLabel.setText(shown);
  }

  public String getText() {
    return myLabel.getText();
  }

  public JBLabel getLabel() {
    return myLabel;
  }

  public Comp getComponent() {
    return myComponent;
  }

  public void setComponent(Comp component) {
    if (myComponent != null) remove(myComponent);
    myComponent = component;
    if (component != null) {
      add(component, BorderLayout.CENTER);
      myLabel.setLabelFor(component);
    }
  }

  /** Where the label stands: one of BorderLayout's "North", "West", "South", "East". */
  public void setLabelLocation(String borderConstraint) {
    myLabelConstraints = borderConstraint;
    remove(myLabel);
    add(myLabel, borderConstraint);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    myLabel.setEnabled(enabled);
    if (myComponent != null) myComponent.setEnabled(enabled);
  }

  @Override
  public JComponent getAnchor() {
    return myAnchor;
  }

  @Override
  public void setAnchor(JComponent anchor) {
    myAnchor = anchor;
    myLabel.setAnchor(anchor);
  }
}
