// Stand-in for the host platform's com.intellij.openapi.ui.Splitter.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.Dimension;
import java.awt.Insets;

/** Two components side by side (or one over the other), sharing the space by a proportion. */
public class Splitter extends JPanel implements Disposable {
  public static final String PROP_PROPORTION = "proportion";
  /**
   * The stub leaves only a 5-pixel empty gap between the two components and no divider to drag,
   * unlike the platform's Splitter; here the proportion changes only through setProportion.
   */
  private static final int DIVIDER_WIDTH = 5;

  private final boolean myVertical;
  private float myProportion;
  private JComponent myFirstComponent;
  private JComponent mySecondComponent;

  public Splitter() {
    this(false, 0.5f);
  }

  public Splitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public Splitter(boolean vertical, float proportion) {
    super(null);
    myVertical = vertical;
    myProportion = proportion;
  }

  public boolean getOrientation() { return myVertical; }

  public float getProportion() { return myProportion; }

  public void setProportion(float proportion) {
    float old = myProportion;
    myProportion = Math.max(0f, Math.min(1f, proportion));
    firePropertyChange(PROP_PROPORTION, old, myProportion);
    revalidate();
  }

  public void setFirstComponent(JComponent component) {
    if (myFirstComponent != null) remove(myFirstComponent);
    myFirstComponent = component;
    if (component != null) add(component);
    revalidate();
  }

  public void setSecondComponent(JComponent component) {
    if (mySecondComponent != null) remove(mySecondComponent);
    mySecondComponent = component;
    if (component != null) add(component);
    revalidate();
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension first = myFirstComponent == null ? new Dimension() : myFirstComponent.getPreferredSize();
    Dimension second = mySecondComponent == null ? new Dimension() : mySecondComponent.getPreferredSize();
    return myVertical ? new Dimension(Math.max(first.width, second.width), first.height + second.height + DIVIDER_WIDTH)
                      : new Dimension(first.width + second.width + DIVIDER_WIDTH, Math.max(first.height, second.height));
  }

  @Override
  public void doLayout() {
    Insets insets = getInsets();
    int width = getWidth() - insets.left - insets.right;
    int height = getHeight() - insets.top - insets.bottom;
    boolean both = myFirstComponent != null && mySecondComponent != null;
    int total = (myVertical ? height : width) - (both ? DIVIDER_WIDTH : 0);
    int firstSize = both ? Math.round(total * myProportion) : myFirstComponent != null ? total : 0;
    if (myFirstComponent != null) {
      if (myVertical) myFirstComponent.setBounds(insets.left, insets.top, width, firstSize);
      else myFirstComponent.setBounds(insets.left, insets.top, firstSize, height);
    }
    if (mySecondComponent != null) {
      int offset = both ? firstSize + DIVIDER_WIDTH : 0;
      if (myVertical) mySecondComponent.setBounds(insets.left, insets.top + offset, width, total - firstSize);
      else mySecondComponent.setBounds(insets.left + offset, insets.top, total - firstSize, height);
    }
  }

  @Override
  public void dispose() {
    removeAll();
    myFirstComponent = null;
    mySecondComponent = null;
  }
}
