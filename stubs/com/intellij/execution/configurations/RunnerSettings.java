// Stand-in for the host platform's com.intellij.execution.configurations.RunnerSettings.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;

/** A program runner's own settings for one configuration. */
public interface RunnerSettings {
  default void readExternal(Element element) throws InvalidDataException {
  }

  default void writeExternal(Element element) {
  }
}
