/*
 * Lists as gems only those module requirements that point to a gem inside the project, building
 * gem info from each requirement's root directory.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.module.Module;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public class LocalProjectGemProvider implements ModuleGemProvider {
  @Override
  public @NotNull List<GemInfo> getGemsList(@NotNull Module module) {
    return ModuleGemInfrastructure.getInstance(module).getRequirements().stream()
      .filter(r -> r.isLocalProjectDependency(module))
      .flatMap(r -> GemInfo.create(null, Objects.requireNonNull(r.getGemRootDirectory()), true).stream())
      .collect(Collectors.toList());
  }
}
