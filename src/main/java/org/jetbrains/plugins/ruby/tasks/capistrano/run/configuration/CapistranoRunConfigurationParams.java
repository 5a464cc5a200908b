/*
 * Parameters of a Capistrano run configuration: the task and trace options inherited from the two
 * parent interfaces, plus a stage whose setter accepts null.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.OptionTraceConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.TaskRunConfigurationParams;

public interface CapistranoRunConfigurationParams extends TaskRunConfigurationParams,
                                                          OptionTraceConfigurationParams {
  String getStage();
  void setStage(@Nullable String stage);
}
