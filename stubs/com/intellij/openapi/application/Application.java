// Stand-in for the host platform's com.intellij.openapi.application.Application.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isInternal();
}
