// Stand-in for the host platform's com.intellij.ide.util.PropertiesComponent.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Named string values kept for the application or for one project. */
public class PropertiesComponent {
  private static final PropertiesComponent ourStandalone = new PropertiesComponent();

  /**
   * Values live only in this in-memory map and are lost when the process ends, unlike the
   * platform's component, which saves them.
   */
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() {
    if (ApplicationManager.getApplication() != null) {
      PropertiesComponent component = ApplicationManager.getApplication().getService(PropertiesComponent.class);
      if (component != null) return component;
    }
    return ourStandalone;
  }

  public static PropertiesComponent getInstance(Project project) {
    PropertiesComponent component = project == null ? null : project.getService(PropertiesComponent.class);
    // With no project service, this stub hands back the application-level instance, so project and
    // application values share one map.
    return component != null ? component : getInstance();
  }

  public String getValue(String name) {
    return myValues.get(name);
  }

  public String getValue(String name, String defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : value;
  }

  public boolean isValueSet(String name) {
    return myValues.containsKey(name);
  }

  public void setValue(String name, String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  /** Keeps the value, or forgets it when it is the default. */
  public void setValue(String name, String value, String defaultValue) {
    setValue(name, value == null || value.equals(defaultValue) ? null : value);
  }

  public void setValue(String name, boolean value) {
    setValue(name, String.valueOf(value));
  }

  public void setValue(String name, boolean value, boolean defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public void setValue(String name, int value, int defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public boolean getBoolean(String name) {
    return getBoolean(name, false);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = getValue(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  public boolean isTrueValue(String name) {
    return Boolean.parseBoolean(getValue(name));
  }

  /** The stored number, or the default, which is stored when nothing was. */
  public long getOrInitLong(String name, long defaultValue) {
    String value = getValue(name);
    if (value != null) {
      try {
        return Long.parseLong(value);
      }
      catch (NumberFormatException ignored) {
      }
    }
    setValue(name, String.valueOf(defaultValue));
    return defaultValue;
  }
}
