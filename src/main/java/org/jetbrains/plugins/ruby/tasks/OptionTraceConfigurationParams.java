/*
 * Run configuration parameters that read and toggle the option trace flag.
 */
package org.jetbrains.plugins.ruby.tasks;

public interface OptionTraceConfigurationParams {
  public boolean isOptionTraceEnabled();

  public void setOptionTrace(boolean optionTrace);
}
