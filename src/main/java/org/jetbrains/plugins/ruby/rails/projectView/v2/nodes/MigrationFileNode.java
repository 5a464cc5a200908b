/*
 * Shows a migration file as a FileNode leaf, with the version that MigrationParser returns for the
 * file as its location text and with the migration-file sort slot.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;

/**
 * A migration file ("20240101120000_create_users.rb"), sorted before other files and showing its
 * version as the location.
 */
public class MigrationFileNode extends FileNode {
  public MigrationFileNode(@NotNull Module module, @NotNull VirtualFile file, @Nullable String locationRootMark, ViewSettings viewSettings) {
    super(module, file, locationRootMark, viewSettings);
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Migration";
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    // The base call sets the name and icon first. The location string is added only when a version
    // is found, so a file for which the parser returns null shows no location.
    super.updateImpl(data);
    final VirtualFile file = getVirtualFile();
    final String version = file != null ? MigrationParser.getMigrationVersion(file) : null;
    if (version != null) data.setLocationString(version);
  }

  @NotNull
  @Override
  public SortInfo getSortInformation() {
    return SortInfo.MIGRATION_FILE;
  }
}
