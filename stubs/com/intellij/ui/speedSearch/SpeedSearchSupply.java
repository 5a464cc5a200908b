// Stand-in for the host platform's com.intellij.ui.speedSearch.SpeedSearchSupply.
package com.intellij.ui.speedSearch;

import com.intellij.ui.SpeedSearchBase;

import javax.swing.JComponent;

/** Finds the speed search installed on a component. */
public abstract class SpeedSearchSupply {
  public static final String SPEED_SEARCH_COMPONENT_MARKER = "SPEED_SEARCH_COMPONENT_MARKER";

  /** The speed search installed on the component, or null; its search field must be open unless asked otherwise. */
  public static SpeedSearchBase<?> getSupply(JComponent component, boolean evenIfInactive) {
    Object supply = component.getClientProperty(SPEED_SEARCH_COMPONENT_MARKER);
    if (!(supply instanceof SpeedSearchBase<?> search)) return null;
    return evenIfInactive || search.isPopupActive() ? search : null;
  }
}
