package com.intellij.lang.puppet.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A Puppet module: a directory with a {@code metadata.json}.
 */
public class PuppetModule extends PuppetEntity<PuppetModule> {
  /**
   * The project walk makes any directory holding this file a module, even when the file cannot be
   * parsed.
   */
  public static final String METADATA_FILE = "metadata.json";
  public static final String FIXTURES_FILE = ".fixtures.yml";

  /**
   * Set by the project walk when the module lies in an entity's modules directory, under a
   * fixtures directory, or below either.
   */
  private final boolean myInternalDependency;

  public PuppetModule(@NotNull Project project, @NotNull VirtualFile root, @NotNull String name,
                      @NotNull List<String> dependencyNames, boolean internalDependency) {
    super(project, root, name, dependencyNames);
    myInternalDependency = internalDependency;
  }

  @NotNull
  @Override
  public String getDescriptiveName() {
    return "module";
  }

  /** librarian-puppet installs into {@code modules}, the spec fixtures into {@code spec/fixtures/modules}. */
  @NotNull
  @Override
  protected List<String> getDependencyRootPaths() {
    return Arrays.asList("modules", "spec/fixtures/modules");
  }

  /** Whether the module's test fixtures ({@code .fixtures.yml}) list the modules to install for its specs. */
  public boolean hasFixturesFile() {
    // Only the module root is checked.
    return getRoot().findChild(FIXTURES_FILE) != null;
  }

  /**
   * Whether the module was installed as a dependency of another module or environment (into its
   * {@code modules} or {@code spec/fixtures/modules} directory) rather than written in the project.
   */
  public boolean isInternalDependency() {
    return myInternalDependency;
  }
}
