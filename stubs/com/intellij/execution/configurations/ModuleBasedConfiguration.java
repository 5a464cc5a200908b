// Stand-in for the host platform's com.intellij.execution.configurations.ModuleBasedConfiguration.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.InvalidDataException;
import org.jdom.Element;

import java.util.Collection;

/** A run configuration that runs in one of the project's modules. */
public abstract class ModuleBasedConfiguration<ConfigurationModule extends RunConfigurationModule, Options>
  extends LocatableConfigurationBase<Options> implements ModuleRunConfiguration {
  private final ConfigurationModule myModule;

  public ModuleBasedConfiguration(String name, ConfigurationModule configurationModule, ConfigurationFactory factory) {
    super(configurationModule.getProject(), factory, name);
    myModule = configurationModule;
  }

  public ModuleBasedConfiguration(ConfigurationModule configurationModule, ConfigurationFactory factory) {
    this(null, configurationModule, factory);
  }

  public abstract Collection<Module> getValidModules();

  public ConfigurationModule getConfigurationModule() {
    return myModule;
  }

  public void setModule(Module module) {
    myModule.setModule(module);
  }

  @Override
  public Module[] getModules() {
    Module module = myModule.getModule();
    return module == null ? new Module[0] : new Module[]{module};
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    Element module = element.getChild("module");
    if (module != null) myModule.setModuleName(module.getAttributeValue("name"));
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    if (myModule.getModuleName() != null) element.addContent(new Element("module").setAttribute("name", myModule.getModuleName()));
  }
}
