/*
 * Lists the gems unpacked under a Rails app's vendor/gems directory. GemBox derives each gem's
 * name and version from its directory. No default version is supplied, so a directory whose
 * version GemBox cannot derive yields a gem without one.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemBox;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class GemsOnRailsGemsProvider extends DirectoryGemsProvider {

  @Override
  @NotNull
  protected List<VirtualFile> getGemsDirectories(@NotNull Module module) {
    RailsApp app = RailsApp.fromModule(module);
    VirtualFile vendorRoot = app != null ? app.getVendorRoot() : null;
    VirtualFile child = vendorRoot != null ? vendorRoot.findChild("gems") : null;
    return child != null && child.isDirectory() ? Collections.singletonList(child) : Collections.emptyList();
  }

  @Override
  @NotNull
  protected String getGemName(@NotNull VirtualFile gemDir) {
    return GemBox.getDefaultGemName(gemDir);
  }

  @Override
  protected String getGemVersion(@NotNull VirtualFile gemDir) {
    return GemBox.getDefaultGemVersion(gemDir);
  }

  @Override
  protected boolean isIgnored(@NotNull VirtualFile gemDir) {
    String name = gemDir.getName();
    // Children with these four names are skipped and never reported as gems.
    return name.equals("cache") || name.equals("gems") ||
           name.equals("doc") || name.equals("specifications");
  }
}
