/*
 * Lists the gems frozen under a Rails app's vendor/rails directory. Each child directory becomes a
 * gem named after the directory, except that railties is reported as rails. Gems without a version
 * of their own take the Rails version, which is read from railties/lib/rails/version.rb by
 * matching its MAJOR, MINOR and TINY assignments.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class FrozenRailsGemsProvider extends DirectoryGemsProvider {
  /**
   * With MULTILINE, ^ and $ match at each line, so "  MAJOR = 2" captures "2"; anything after the
   * digits on that line prevents a match.
   */
  private static final Pattern MAJOR = Pattern.compile("^\\s*MAJOR\\s*=\\s*(\\d+)$", Pattern.MULTILINE);

  private static final Pattern MINOR = Pattern.compile("^\\s*MINOR\\s*=\\s*(\\d+)$", Pattern.MULTILINE);

  private static final Pattern TINY = Pattern.compile("^\\s*TINY\\s*=\\s*(\\d+)$", Pattern.MULTILINE);

  @Override
  @NotNull
  protected List<VirtualFile> getGemsDirectories(@NotNull Module module) {
    RailsApp app = RailsApp.fromModule(module);
    VirtualFile vendorRoot = app != null ? app.getVendorRoot() : null;
    VirtualFile child = vendorRoot != null ? vendorRoot.findChild("rails") : null;
    // Yields the vendor/rails directory only when the module has a Rails app and that entry exists
    // and is a directory.
    return child != null && child.isDirectory() ? Collections.singletonList(child) : Collections.emptyList();
  }

  @Override
  @NotNull
  protected String getGemName(@NotNull VirtualFile gemDir) {
    String name = gemDir.getName();
    return isRailsGem(name) ? "rails" : name;
  }

  private static boolean isRailsGem(String name) {
    return "railties".equals(name);
  }

  @Override
  @Nullable
  protected String getDefaultGemVersion(@Nullable Module module) {
    if (module == null) return null;
    // Wrapped in a read action because it walks the virtual file system.
    return ApplicationManager.getApplication().runReadAction((NullableComputable<String>)() -> {
      for (VirtualFile moduleRoot : getGemsDirectories(module)) {
        // The path is relative to vendor/rails, and the first root that has the file decides the
        // version.
        VirtualFile versionFile = moduleRoot != null ? moduleRoot.findFileByRelativePath("railties/lib/rails/version.rb") : null;
        if (versionFile != null) {
          return getRailsVersion(versionFile);
        }
      }
      return null;
    });
  }

  @Nullable
  private static String getRailsVersion(@NotNull VirtualFile versionFile) {
    try {
      String text = VfsUtilCore.loadText(versionFile);

      String major = null;
      String minor = null;
      String tiny = null;

      Matcher m = MAJOR.matcher(text);
      if (m.find()) {
        major = m.group(1);
      }

      m = MINOR.matcher(text);
      if (m.find()) {
        minor = m.group(1);
      }

      m = TINY.matcher(text);
      if (m.find()) {
        tiny = m.group(1);
      }

      // Without MAJOR there is no version; MINOR and TINY are appended only when found, e.g. MAJOR
      // 2 and MINOR 3 with no TINY give "2.3".
      if (major == null) return null;

      String version = major;
      if (minor != null) {
        version += "." + minor;
      }
      if (tiny != null) {
        version += "." + tiny;
      }
      return version;
    }
    catch (IOException ignored) {
      return null;
    }
  }
}
