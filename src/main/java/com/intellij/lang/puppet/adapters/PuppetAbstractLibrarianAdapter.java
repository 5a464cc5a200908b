package com.intellij.lang.puppet.adapters;

import com.intellij.lang.puppet.project.PuppetEntity;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installs dependencies with librarian-puppet, which reads the entity's {@code Puppetfile},
 * installs into its {@code modules} directory and keeps its own state in {@code .librarian}.
 */
public abstract class PuppetAbstractLibrarianAdapter extends PuppetDependencyManagerAdapter {
  public static final String PUPPETFILE = "Puppetfile";
  public static final String LIBRARIAN_INTERNAL_DIR = ".librarian";

  @NotNull
  protected abstract Logger getLogger();

  @Override
  public boolean isApplicable(@NotNull PuppetEntity entity) {
    // Applicable only when the entity root holds a Puppetfile that is a file. A directory of that
    // name does not count.
    VirtualFile puppetfile = entity.getRoot().findChild(PUPPETFILE);
    return puppetfile != null && !puppetfile.isDirectory();
  }

  @Nullable
  protected static VirtualFile getLibrarianInternalDir(@NotNull VirtualFile entityRoot) {
    VirtualFile dir = entityRoot.findChild(LIBRARIAN_INTERNAL_DIR);
    // Null when the directory is absent or when the name is a plain file.
    return dir != null && dir.isDirectory() ? dir : null;
  }

  /** librarian-puppet runs without colored output, which the console would show as escapes. */
  protected void configureEnvironment(@NotNull Map<String, String> env) {
    env.put("LIBRARIAN_PUPPET_USE_COLOR", "false");
  }

  /** {@code install} of the Puppetfile's modules, with progress output. */
  @NotNull
  protected List<String> createLibrarianArguments(@NotNull PuppetEntity puppetEntity) {
    List<String> arguments = new ArrayList<>();
    // Only the arguments are listed here; the command itself is not part of the list.
    arguments.add("install");
    arguments.add("--verbose");
    getLogger().info("librarian-puppet " + arguments + " for " + puppetEntity);
    return arguments;
  }
}
