/*
 * Registers four Ruby performance commands with the performance plugin. Each entry maps a script
 * prefix to a factory that builds the matching command object from the project, the command text
 * and its line.
 */
package org.jetbrains.ruby.performanceTesting;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.jetbrains.performancePlugin.CommandProvider;
import com.jetbrains.performancePlugin.CreateCommand;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RubyPerformanceCommands implements CommandProvider {
  @NotNull
  @Override
  public List<Pair<String, CreateCommand>> getCommands(@NotNull Project project) {
    // The %rubyTypeInference key repeats TypeInferenceBenchmark.PREFIX, so changing one without
    // the other would stop scripts from reaching that command.
    return Arrays.asList(
        Pair.create("%rubyGetSymbolMembers", (text, line) -> new GetSymbolMembers(project, text, line)),
        Pair.create("%rubyGetAncestors", (text, line) -> new GetAncestors(project, text, line)),
        Pair.create("%rubyTypeInference", (text, line) -> new TypeInferenceBenchmark(project, text, line)),
        Pair.create("%rubyAncestors", (text, line) -> new AncestorBenchmark(project, text, line))
    );
  }
}
