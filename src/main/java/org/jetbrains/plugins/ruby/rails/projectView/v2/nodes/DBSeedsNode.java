/*
 * Builds the leaf for the Rails app's seeds file, resolving it from the module's RailsApp before
 * the FileNode constructor runs.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

/**
 * The application's db/seeds.rb, under the migrations folder. Only made when the file exists.
 */
public class DBSeedsNode extends FileNode {
  public DBSeedsNode(@NotNull Module module, ViewSettings viewSettings) {
    super(module, getSeedsFile(module), "MODELS_SUBTREE", viewSettings);
  }

  @NotNull
  private static VirtualFile getSeedsFile(@NotNull Module module) {
    // Either requireNonNull throws NullPointerException when the module has no Rails app or no
    // seeds file, so callers must check first.
    return Objects.requireNonNull(Objects.requireNonNull(RailsApp.fromModule(module)).getDBSeedsFile());
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "DB Seeds";
  }

  @NotNull
  @Override
  public SortInfo getSortInformation() {
    // This is the same sort slot that DBSchemaNode returns, so this value does not order seeds and
    // schema against each other.
    return SortInfo.DB_SCHEMA;
  }
}
