/*
 * Builds the leaf for the Rails app's schema file: the static lookup resolves the file from the
 * module's RailsApp before the FileNode constructor runs, and the overrides supply its name prefix
 * and sort slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

/**
 * The application's db/schema.rb, under the migrations folder. Only made when the file exists.
 */
public class DBSchemaNode extends FileNode {
  public DBSchemaNode(@NotNull Module module, ViewSettings viewSettings) {
    // The location mark is the fixed tag "MODELS_SUBTREE", not a URL.
    super(module, getSchemaFile(module), "MODELS_SUBTREE", viewSettings);
  }

  @NotNull
  private static VirtualFile getSchemaFile(@NotNull Module module) {
    // Either requireNonNull throws NullPointerException when the module has no Rails app or no
    // schema file, so callers must check that the file exists first.
    return Objects.requireNonNull(Objects.requireNonNull(RailsApp.fromModule(module)).getDBSchemaFile());
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "DB Schema";
  }

  @NotNull
  @Override
  public SortInfo getSortInformation() {
    return SortInfo.DB_SCHEMA;
  }
}
