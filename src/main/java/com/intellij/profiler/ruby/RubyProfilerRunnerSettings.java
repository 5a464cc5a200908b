/*
 * Runner settings with no fields. Reading and writing the external form do nothing, so nothing is
 * saved or restored.
 */
package com.intellij.profiler.ruby;

import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;

class RubyProfilerRunnerSettings implements RunnerSettings {

  @Override
  public void readExternal(Element element) throws InvalidDataException {

  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {

  }
}
