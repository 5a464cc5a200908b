// Stand-in for the host platform's com.intellij.execution.actions.ConfigurationContext.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** Where a run is asked for: a location in the code, its module, and the configuration chosen there. */
public class ConfigurationContext {
  private static final DataKey<Module> MODULE = DataKey.create("module");

  private final Location<?> myLocation;
  private final Module myModule;
  private final DataContext myDataContext;
  private final RunConfiguration myRuntimeConfiguration;

  private ConfigurationContext(Location<?> location, Module module, DataContext dataContext, RunConfiguration runtimeConfiguration) {
    myLocation = location;
    myModule = module;
    myDataContext = dataContext;
    myRuntimeConfiguration = runtimeConfiguration;
  }

  /** The context that a data context describes: its Location, module and run configuration. */
  public static ConfigurationContext getFromContext(DataContext dataContext) {
    return new ConfigurationContext(dataContext.getData(Location.DATA_KEY), dataContext.getData(MODULE), dataContext,
                                    dataContext.getData(RunConfiguration.DATA_KEY));
  }

  public static ConfigurationContext createEmptyContextForLocation(Location<?> location) {
    return new ConfigurationContext(location, null, null, null);
  }

  public Location<?> getLocation() {
    return myLocation;
  }

  public PsiElement getPsiLocation() {
    return myLocation == null ? null : myLocation.getPsiElement();
  }

  public Module getModule() {
    return myModule;
  }

  public Project getProject() {
    return myLocation == null ? null : myLocation.getProject();
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  /** The configurations that the registered producers make for this context, or null when none does. */
  public List<ConfigurationFromContext> getConfigurationsFromContext() {
    if (myLocation == null) return null;
    List<ConfigurationFromContext> result = new ArrayList<>();
    // Every registered producer is asked, in registration order, and all results are kept; the
    // platform ranks them by producer preference instead.
    for (RunConfigurationProducer<?> producer : RunConfigurationProducer.getProducers(getProject())) {
      ConfigurationFromContext fromContext = producer.createConfigurationFromContext(this);
      if (fromContext != null) result.add(fromContext);
    }
    return result.isEmpty() ? null : result;
  }

  /** The first configuration made for this context, or null. */
  public RunnerAndConfigurationSettings getConfiguration() {
    List<ConfigurationFromContext> configurations = getConfigurationsFromContext();
    return configurations == null ? null : configurations.get(0).getConfigurationSettings();
  }
}
