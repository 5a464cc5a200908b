// Stand-in for the host platform's com.intellij.ui.SpeedSearchBase.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JTextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Typing into a list, table or tree selects the first element whose text matches what was typed. The typed text
 * is kept in a search field; "searchPopup" property changes tell when it opens and closes.
 */
public abstract class SpeedSearchBase<Comp extends JComponent> {
  public static final String ENTERED_PREFIX_PROPERTY_NAME = "enteredPrefix";

  protected final Comp myComponent;
  private final PropertyChangeSupport myChanges = new PropertyChangeSupport(this);
  private final JTextField mySearchField = new JTextField();
  private boolean myPopupActive;

  protected SpeedSearchBase(Comp component) {
    myComponent = component;
    component.putClientProperty(com.intellij.ui.speedSearch.SpeedSearchSupply.SPEED_SEARCH_COMPONENT_MARKER, this);
    component.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        if (Character.isISOControl(e.getKeyChar())) return;
        setPopupActive(true);
        mySearchField.setText(mySearchField.getText() + e.getKeyChar());
        String text = mySearchField.getText();
        onSearchFieldUpdated(text);
        selectMatching(text);
      }

      @Override
      public void keyPressed(KeyEvent e) {
        if (myPopupActive) processKeyEvent(e);
      }
    });
  }

  private SpeedSearchComparator myComparator = new SpeedSearchComparator();

  public SpeedSearchComparator getComparator() {
    return myComparator;
  }

  public void setComparator(SpeedSearchComparator comparator) {
    myComparator = comparator;
  }

  public Comp getComponent() {
    return myComponent;
  }

  protected abstract int getSelectedIndex();

  protected abstract Object[] getAllElements();

  protected abstract String getElementText(Object element);

  protected abstract void selectElement(Object element, String selectedText);

  protected int convertIndexToModel(int viewIndex) {
    return viewIndex;
  }

  /** True if the element's text matches the pattern, by the comparator. */
  protected boolean isMatchingElement(Object element, String pattern) {
    String text = getElementText(element);
    return text != null && myComparator.matchingFragments(pattern, text) != null;
  }

  /**
   * Always takes the first match from the top; the platform starts from the selected element and
   * wraps around.
   */
  private void selectMatching(String pattern) {
    for (Object element : getAllElements()) {
      if (isMatchingElement(element, pattern)) {
        selectElement(element, pattern);
        return;
      }
    }
  }

  protected void onSearchFieldUpdated(String pattern) {
  }

  /** Handles the keys of an open search: Escape closes it, Backspace removes the last character. */
  protected void processKeyEvent(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      mySearchField.setText("");
      setPopupActive(false);
      e.consume();
    }
    else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
      String text = mySearchField.getText();
      if (!text.isEmpty()) mySearchField.setText(text.substring(0, text.length() - 1));
      onSearchFieldUpdated(mySearchField.getText());
      e.consume();
    }
  }

  private void setPopupActive(boolean active) {
    if (myPopupActive == active) return;
    myPopupActive = active;
    myChanges.firePropertyChange("searchPopup", active ? null : mySearchField, active ? mySearchField : null);
  }

  /** True if the component has a speed search whose search field is open. */
  public static boolean hasActiveSpeedSearch(javax.swing.JComponent component) {
    return com.intellij.ui.speedSearch.SpeedSearchSupply.getSupply(component, false) != null;
  }

  public boolean isPopupActive() {
    return myPopupActive;
  }

  protected JTextField getSearchField() {
    return mySearchField;
  }

  public String getEnteredPrefix() {
    return myPopupActive ? mySearchField.getText() : null;
  }

  public void addChangeListener(PropertyChangeListener listener) {
    myChanges.addPropertyChangeListener(listener);
  }
}
