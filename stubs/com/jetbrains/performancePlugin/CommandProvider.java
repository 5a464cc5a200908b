// Stand-in for the Performance Testing plug-in: com.jetbrains.performancePlugin.CommandProvider.
package com.jetbrains.performancePlugin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.List;

/** Gives script commands by their "%name" prefixes. */
public interface CommandProvider {
  List<Pair<String, CreateCommand>> getCommands(Project project);
}
