// Stand-in for the host platform's com.intellij.ide.ui.PublicFieldBasedOptionDescription.
package com.intellij.ide.ui;

import com.intellij.ide.ui.search.BooleanOptionDescription;

import java.lang.reflect.Field;

/** An on/off option stored in a public boolean field of a settings object. */
public abstract class PublicFieldBasedOptionDescription extends BooleanOptionDescription {
  private final String myFieldName;

  protected PublicFieldBasedOptionDescription(String option, String configurableId, String fieldName) {
    super(option, configurableId);
    myFieldName = fieldName;
  }

  /** The settings object that holds the field. */
  public abstract Object getInstance();

  private Field field() {
    try {
      return getInstance().getClass().getField(myFieldName);
    }
    catch (NoSuchFieldException e) {
      throw new IllegalStateException("No public field " + myFieldName + " in " + getInstance().getClass().getName(), e);
    }
  }

  @Override
  public boolean isOptionEnabled() {
    try {
      return field().getBoolean(getInstance());
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void setOptionState(boolean enabled) {
    try {
      field().setBoolean(getInstance(), enabled);
      fireUpdated();
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Called after the option changed. */
  protected void fireUpdated() {
  }
}
