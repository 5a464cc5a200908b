// Stand-in for the host platform's com.intellij.openapi.components.RoamingType.
package com.intellij.openapi.components;

public enum RoamingType {
  DISABLED, PER_OS, DEFAULT
}
