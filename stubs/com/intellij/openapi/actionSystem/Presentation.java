// Stand-in for the host platform's com.intellij.openapi.actionSystem.Presentation.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/** How an action shows: text, description, icon, and whether it is enabled and visible. */
public final class Presentation implements Cloneable {
  public static final String PROP_TEXT = "text";
  public static final String PROP_DESCRIPTION = "description";
  public static final String PROP_ICON = "icon";
  public static final String PROP_ENABLED = "enabled";
  public static final String PROP_VISIBLE = "visible";

  private final PropertyChangeSupport myChanges = new PropertyChangeSupport(this);
  private final Map<String, Object> myClientProperties = new HashMap<>();
  private String myText;
  private String myDescription;
  private Icon myIcon;
  private Icon myDisabledIcon;
  private Icon mySelectedIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public Presentation() {
  }

  public Presentation(String text) {
    myText = text;
  }

  public String getText() { return myText; }

  public void setText(String text) {
    String old = myText;
    myText = text;
    myChanges.firePropertyChange(PROP_TEXT, old, text);
  }

  /**
   * Strips every underscore and ampersand and records no mnemonic, unlike the host, which takes
   * the marked character as the mnemonic key.
   */
  public void setText(String text, boolean mayContainMnemonic) {
    setText(mayContainMnemonic && text != null ? text.replace("_", "").replace("&", "") : text);
  }

  public String getDescription() { return myDescription; }

  public void setDescription(String description) {
    String old = myDescription;
    myDescription = description;
    myChanges.firePropertyChange(PROP_DESCRIPTION, old, description);
  }

  public Icon getIcon() { return myIcon; }

  public void setIcon(Icon icon) {
    Icon old = myIcon;
    myIcon = icon;
    myChanges.firePropertyChange(PROP_ICON, old, icon);
  }

  public Icon getDisabledIcon() { return myDisabledIcon; }
  /**
   * Unlike the host, these two icon setters fire no property change, so listeners never hear of
   * them.
   */
  public void setDisabledIcon(Icon icon) { myDisabledIcon = icon; }
  public Icon getSelectedIcon() { return mySelectedIcon; }
  public void setSelectedIcon(Icon icon) { mySelectedIcon = icon; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) {
    boolean old = myEnabled;
    myEnabled = enabled;
    myChanges.firePropertyChange(PROP_ENABLED, old, enabled);
  }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) {
    boolean old = myVisible;
    myVisible = visible;
    myChanges.firePropertyChange(PROP_VISIBLE, old, visible);
  }

  public void setEnabledAndVisible(boolean enabled) {
    setEnabled(enabled);
    setVisible(enabled);
  }

  public Object getClientProperty(String key) { return myClientProperties.get(key); }

  public void putClientProperty(String key, Object value) {
    Object old = myClientProperties.put(key, value);
    myChanges.firePropertyChange(key, old, value);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) { myChanges.addPropertyChangeListener(listener); }
  public void removePropertyChangeListener(PropertyChangeListener listener) { myChanges.removePropertyChangeListener(listener); }

  public void copyFrom(Presentation presentation) {
    setText(presentation.getText());
    setDescription(presentation.getDescription());
    setIcon(presentation.getIcon());
    setDisabledIcon(presentation.getDisabledIcon());
    setSelectedIcon(presentation.getSelectedIcon());
    setEnabled(presentation.isEnabled());
    setVisible(presentation.isVisible());
    myClientProperties.putAll(presentation.myClientProperties);
  }

  @Override
  public Presentation clone() {
    Presentation copy = new Presentation();
    copy.copyFrom(this);
    return copy;
  }

  @Override
  public String toString() {
    return myText + " (" + myDescription + ")";
  }
}
