/*
 * Maps Rails application files to their RSpec spec files and chooses the RSpec install generator
 * name for a module. getSpecTest takes an item's folder relative to its source root, finds the
 * same folder under a spec root, and looks for "<name>_spec.rb" there. getSpecTargetFileNameBy
 * goes the other way, from a spec file name to a target file name. The generator helpers read the
 * rspec-rails gem version and the Rails version to choose between "rspec" and "rspec:install".
 */
package org.jetbrains.plugins.ruby.rails.rspec;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;

public class RailsRSpecUtil {

  public static final String SPEC_FILE_SUFFIX = "_spec.rb";

  @NonNls
  public static final String RSPEC_1x_INIT_GENERATOR_NAME = "rspec";
  @NonNls
  private static final String RSPEC_2_INIT_GENERATOR_NAME = "rspec:install";

  /**
   * Generator names for RSpec 1.x, including the 1.x init generator itself.
   */
  @NonNls
  public static final List<String> RSPEC_1x_GENERATORS =
          ContainerUtil.immutableList("rspec_model", "rspec_controller", "rspec_scaffold", "integration_spec",
                                      RSPEC_1x_INIT_GENERATOR_NAME);

  private RailsRSpecUtil() {
  }

  /**
   * Returns null if any folder is null or the parent folder is not under root. Example: root
   * app/models, parent app/models/admin, itemName "user" gives relative path "admin" and looks up
   * testsRoot/admin/user_spec.rb. With a null itemName it returns the matching directory, which
   * may itself be null.
   */
  @Nullable
  public static VirtualFile getSpecTest(VirtualFile testsRoot,
                                        VirtualFile root,
                                        VirtualFile itemParentFolder,
                                        @Nullable String itemName) {
    if (itemParentFolder == null || testsRoot == null || root == null) return null;

    String relativePath = VfsUtilCore.getRelativePath(itemParentFolder, root, '/');
    if (relativePath == null) return null;

    // An empty relative path means the item sits directly in root, so the tests root itself is the
    // directory.
    VirtualFile dir = relativePath.length() == 0 ? testsRoot : testsRoot.findFileByRelativePath(relativePath);
    if (itemName == null) {
      return dir;
    } else {
      if (dir != null) {
        final String fileName = itemName + SPEC_FILE_SUFFIX;
        return dir.findChild(fileName);
      }
    }
    return null;
  }

  /**
   * "_spec" is removed before lowercasing, so only the lowercase form is stripped:
   * "users_controller_spec.rb" becomes "users_controller.rb".
   */
  public static String getSpecTargetFileNameBy(@NotNull String specTestFileName) {
    final String targetFileName = StringUtil.toLowerCase(specTestFileName.replace("_spec", ""));
    final String targetFileNameWOutExt = FileUtilRt.getNameWithoutExtension(targetFileName);
    // e.g. "index.html.erb.rb" -> "index.html.erb": the target keeps its own extension
    if (targetFileNameWOutExt.indexOf('.') != -1 && targetFileName.endsWith(".rb")) {
      // Drops the trailing ".rb" (three characters).
      return targetFileName.substring(0, targetFileName.length() - 3);
    }
    return targetFileName;
  }

  /**
   * True only with a non-null module whose rspec-rails gem is found at version "2.0.0.a1" or
   * later, so 2.0.0 prereleases count.
   */
  public static boolean isRspec20GeneratorsEnabled(@Nullable Module module) {
    final GemInfo rspecGem = module == null ? null : GemSearchUtil.findGem(module, "rspec-rails");
    return rspecGem != null && VersionComparatorUtil.compare(rspecGem.getVersion(), "2.0.0.a1") >= 0;
  }

  /**
   * A null module defaults to "rspec:install". Because of short-circuiting, the gem lookup runs
   * only for applications older than Rails 3.
   */
  public static String getRSpecInstallGeneratorName(@Nullable Module module) {
    return module == null || RailsUtil.isRails3OrNewerApplication(module) || isRspec20GeneratorsEnabled(module)
           ? RSPEC_2_INIT_GENERATOR_NAME : RSPEC_1x_INIT_GENERATOR_NAME;
  }
}
