/*
 * Shared state between the Warbler dialog and its controller: the module, data context, config and
 * the current environment and config problems. Each problem setter stores its value, then calls
 * every registered listener synchronously, even when the value is unchanged. The listener list is
 * copy-on-write, so iteration runs over a snapshot taken when the loop starts.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.jruby.warbler.model.config.WarblerConfigModel;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerConfigProblem;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerEnvironmentProblem;

public class WarblerActionModel {
  private final Module module;
  private final DataContext dataContext;

  /**
   * Null means no problem, matching the validators' null return.
   */
  private WarblerEnvironmentProblem environmentProblem;
  private WarblerConfigProblem configProblem;
  private final WarblerConfigModel config;

  /**
   * Copy-on-write lets listeners be added during a notification without disturbing the loop in
   * progress.
   */
  private final List<WarblerActionModelChangeListener> warblerActionModelChangeListenerList =
                 ContainerUtil.createLockFreeCopyOnWriteList();

  public WarblerActionModel(final @NotNull Module module, final @NotNull DataContext dataContext,
                            final @NotNull WarblerConfigModel config) {
    this.module = module;
    this.dataContext = dataContext;
    this.config = config;
  }

  public Module getModule() {
    return module;
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  public WarblerEnvironmentProblem getEnvironmentProblem() {
    return environmentProblem;
  }

  /**
   * Null is passed through to listeners as "problem cleared".
   */
  public void setEnvironmentProblem(WarblerEnvironmentProblem environmentProblem) {
    this.environmentProblem = environmentProblem;
    for (WarblerActionModelChangeListener listener : warblerActionModelChangeListenerList) {
      listener.environmentProblemChanged(environmentProblem);
    }
  }

  public WarblerConfigModel getConfig() {
    return config;
  }

  /**
   * There is no removal method, so listeners stay registered for the model's lifetime.
   */
  public void addWarblerActionModelChangeListener(final @NotNull WarblerActionModelChangeListener listener) {
    warblerActionModelChangeListenerList.add(listener);
  }

  public WarblerConfigProblem getConfigProblem() {
    return configProblem;
  }

  public void setConfigProblem(final WarblerConfigProblem configProblem) {
    this.configProblem = configProblem;
    for (WarblerActionModelChangeListener listener : warblerActionModelChangeListenerList) {
      listener.configProblemChanged(configProblem);
    }
  }
}
