// Stand-in for the host platform's com.intellij.execution.configuration.RunConfigurationExtensionsManager.
package com.intellij.execution.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

/** Applies the registered extensions of a kind of run configuration; each one's settings are saved in its own child element. */
public class RunConfigurationExtensionsManager<U extends RunConfiguration, T extends RunConfigurationExtensionBase<U>> {
  private static final String EXTENSION_ELEMENT = "extension";
  private static final String NAME_ATTRIBUTE = "name";

  private final ExtensionPointName<T> myExtensionPointName;

  public RunConfigurationExtensionsManager(ExtensionPointName<T> extensionPointName) {
    myExtensionPointName = extensionPointName;
  }

  protected List<T> getApplicableExtensions(U configuration) {
    List<T> result = new ArrayList<>();
    for (T extension : myExtensionPointName.getExtensionList()) {
      if (extension.isApplicableFor(configuration)) result.add(extension);
    }
    return result;
  }

  protected List<T> getEnabledExtensions(U configuration, RunnerSettings runnerSettings) {
    List<T> result = new ArrayList<>();
    for (T extension : getApplicableExtensions(configuration)) {
      if (extension.isEnabledFor(configuration, runnerSettings)) result.add(extension);
    }
    return result;
  }

  public void readExternal(U configuration, Element parentNode) throws InvalidDataException {
    for (T extension : getApplicableExtensions(configuration)) {
      for (Object child : parentNode.getChildren(EXTENSION_ELEMENT)) {
        Element element = (Element)child;
        if (extension.getSerializationId().equals(element.getAttributeValue(NAME_ATTRIBUTE))) extension.readExternal(configuration, element);
      }
    }
  }

  public void writeExternal(U configuration, Element parentNode) {
    for (T extension : getApplicableExtensions(configuration)) {
      // This stub adds an element for every applicable extension, even one the extension left
      // empty, and writes nothing back for extension elements it read but has no extension for.
      // The platform manager keeps those unknown elements and skips elements that hold no content
      // and no attribute besides the name.
      Element element = new Element(EXTENSION_ELEMENT).setAttribute(NAME_ATTRIBUTE, extension.getSerializationId());
      extension.writeExternal(configuration, element);
      parentNode.addContent(element);
    }
  }

  public void patchCommandLine(U configuration, RunnerSettings runnerSettings, GeneralCommandLine cmdLine, String runnerId,
                               Executor executor) throws ExecutionException {
    for (T extension : getEnabledExtensions(configuration, runnerSettings)) {
      extension.patchCommandLine(configuration, runnerSettings, cmdLine, runnerId, executor);
    }
  }

  public void attachExtensionsToProcess(U configuration, ProcessHandler handler, RunnerSettings runnerSettings) {
    for (T extension : getEnabledExtensions(configuration, runnerSettings)) extension.attachToProcess(configuration, handler, runnerSettings);
  }

  public void validateConfiguration(U configuration, boolean isExecution) throws Exception {
    for (T extension : getApplicableExtensions(configuration)) extension.validateConfiguration(configuration, isExecution);
  }

  public void extendCreatedConfiguration(U configuration, Location location) {
    for (T extension : getApplicableExtensions(configuration)) extension.extendCreatedConfiguration(configuration, location);
  }

  public void extendTemplateConfiguration(U configuration) {
    for (T extension : getApplicableExtensions(configuration)) extension.extendTemplateConfiguration(configuration);
  }
}
