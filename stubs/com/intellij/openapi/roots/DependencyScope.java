// Stand-in for the host platform's com.intellij.openapi.roots.DependencyScope.
package com.intellij.openapi.roots;

public enum DependencyScope {
  COMPILE, TEST, RUNTIME, PROVIDED;

  public String getDisplayName() {
    return name().charAt(0) + name().substring(1).toLowerCase();
  }
}
