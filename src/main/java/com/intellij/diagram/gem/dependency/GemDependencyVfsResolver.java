/*
 * Converts diagram elements to strings and back: a DummyGemInfo is written as "#" plus its module
 * name, and a gem as its plain name.
 */
package com.intellij.diagram.gem.dependency;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemDependencyVfsResolver implements DiagramVfsResolver<GemInfo> {

  public String getQualifiedName(final GemInfo element) {
    // Environment nodes are DummyGemInfo too, so they are also written as their module's name.
    if (element instanceof DummyGemInfo) {
      return "#" + ((DummyGemInfo)element).getModule().getName();
    }
    return element.getName();
  }

  @Nullable
  public GemInfo resolveElementByFQN(final String fqn, final Project project) {
    GemInfo res = null;
    // For "#app", the module named "app" is found and rebuilt as a "Dummy" element with that
    // module's Ruby SDK, which may be null.
    if (fqn.startsWith("#")) {
      String moduleName = fqn.substring(1);
      final Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);
      if (module != null) {
        final Sdk rubySdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        res = new DummyGemInfo("Dummy", rubySdk, module);
      }
    } else {
      // Plain names are looked up among the gems of the module RModuleUtil picks as having Ruby
      // support, which need not be the diagram's module.
      final Module module = RModuleUtil.getInstance().getModuleWithRubySupport(project);
      if (module != null) {
        res = GemManager.findGem(module, fqn);
      }
    }
    return res;
  }
}
