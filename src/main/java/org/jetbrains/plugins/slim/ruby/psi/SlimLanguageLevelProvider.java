/*
 * Chooses the Slim syntax level for a file from the version of the slim gem in the file's module,
 * falling back to the default level when no module or no gem is found.
 */
package org.jetbrains.plugins.slim.ruby.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.text.VersionComparatorUtil;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.slim.psi.SlimLanguageLevel;

public class SlimLanguageLevelProvider {
  public static SlimLanguageLevel getSlimLanguageLevel(Project project, @Nullable final VirtualFile file) {
    Module module = null;
    // A null file or an in-memory light file has no module of its own, so the project's
    // Ruby-enabled module is asked instead.
    if (file == null || file instanceof LightVirtualFile) {
      module = RModuleUtil.getInstance().getModuleWithRubySupport(project);
    }
    else {
      module = ModuleUtilCore.findModuleForFile(file, project);
    }

    if (module != null) {
      final GemInfo slimGem = GemManager.findGem(module, "slim");
      // Only gem versions comparing below 2.0 get the older level; for example "1.3.9" compares
      // below "2.0", while "2.0" itself gets the default.
      if (slimGem != null && VersionComparatorUtil.compare(slimGem.getVersion(), "2.0") < 0) {
        return SlimLanguageLevel.SLIM_1_3;
      }
    }

    return SlimLanguageLevel.DEFAULT;
  }
}
