/*
 * Describes a Puppet environment whose installed dependencies sit in one place under its root;
 * naming, validity and dependency lookup come from the shared entity base.
 */
package com.intellij.lang.puppet.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A Puppet environment: a directory with an {@code environment.conf} or a {@code Puppetfile}.
 */
public class PuppetEnvironment extends PuppetEntity<PuppetEnvironment> {
  public PuppetEnvironment(@NotNull Project project, @NotNull VirtualFile root, @NotNull String name,
                           @NotNull List<String> dependencyNames) {
    super(project, root, name, dependencyNames);
  }

  @NotNull
  @Override
  public String getDescriptiveName() {
    return "environment";
  }

  @NotNull
  @Override
  protected List<String> getDependencyRootPaths() {
    // The path is relative to the root, so an environment at envs/prod looks only in
    // envs/prod/modules, which is kept only if it exists.
    return Collections.singletonList("modules");
  }
}
