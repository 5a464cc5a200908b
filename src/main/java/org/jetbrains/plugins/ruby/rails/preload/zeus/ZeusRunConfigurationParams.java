/*
 * Getters and nullable setters for the Zeus command name and arguments; the editor implements them
 * so that copyParams can read and fill its fields.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import org.jetbrains.annotations.Nullable;

public interface ZeusRunConfigurationParams {
  String getCommandName();
  String getArguments();

  void setCommandName(@Nullable  String name);
  void setArguments( @Nullable String arguments);
}
