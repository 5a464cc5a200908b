// Stand-in for the Performance Testing plug-in: com.jetbrains.performancePlugin.CreateCommand.
package com.jetbrains.performancePlugin;

import com.intellij.openapi.ui.playback.commands.AbstractCommand;

/** Makes a script command from its text and line. */
@FunctionalInterface
public interface CreateCommand {
  AbstractCommand create(String text, int line);
}
