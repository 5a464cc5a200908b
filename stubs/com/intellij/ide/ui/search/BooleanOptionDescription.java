// Stand-in for the host platform's com.intellij.ide.ui.search.BooleanOptionDescription.
package com.intellij.ide.ui.search;

/** An on/off option that settings search can switch directly. */
public abstract class BooleanOptionDescription extends OptionDescription {
  protected BooleanOptionDescription(String option, String configurableId) {
    super(option, configurableId, option, null);
  }

  public abstract boolean isOptionEnabled();

  public abstract void setOptionState(boolean enabled);
}
