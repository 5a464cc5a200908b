// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.SeverityRegistrar.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.project.Project;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/** The project's highlight severities by name: the platform's standard ones and any registered. */
public class SeverityRegistrar {
  /**
   * Nothing in this stub adds to this map, so only the standard severities are found; the
   * platform's registrar also holds severities registered for the project.
   */
  private final Map<String, HighlightSeverity> myCustom = new LinkedHashMap<>();

  public static SeverityRegistrar getSeverityRegistrar(Project project) {
    return project.getService(SeverityRegistrar.class);
  }

  /** The severity with the name, or null. */
  public HighlightSeverity getSeverity(String name) {
    HighlightSeverity custom = myCustom.get(name);
    if (custom != null) return custom;
    for (Field field : HighlightSeverity.class.getFields()) {
      if (!Modifier.isStatic(field.getModifiers()) || field.getType() != HighlightSeverity.class) continue;
      try {
        HighlightSeverity severity = (HighlightSeverity)field.get(null);
        if (severity != null && name.equals(severity.getName())) return severity;
      }
      catch (IllegalAccessException ignored) {
      }
    }
    return null;
  }
}
