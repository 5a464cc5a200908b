/*
 * Reports rails as an implicit dependency of a module's Rails environment file, at the version
 * RailsUtil finds for that module. Any other file, or a missing module or version, yields an empty
 * map.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RailsImplicitRequireGemProvider implements ImplicitRequireGemProvider {

  @Override
  @NotNull
  public Map<String, GemDependency> getImplicitDependency(@NotNull RFile file) {
    final Map<String, GemDependency> result = new HashMap<>();

    if ("environment.rb".equals(file.getName()) && !result.containsKey("rails")) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(file);
      // The file must be the very environment file of its module, not merely one with the same
      // name.
      if (module != null && file == RailsUtil.getEnvironment(module)){
        final String version = RailsUtil.getRailsVersion(module);
        if (version != null) {
          final GemDependency dep = GemDependency.create("rails", version);
          // GemDependency.create can return null, and then the map stays empty.
          if (dep != null) {
            result.put("rails", dep);
          }
        }
      }
    }
    return result;
  }
}
