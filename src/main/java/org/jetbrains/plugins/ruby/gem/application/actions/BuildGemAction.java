/*
 * Runs the "build" gem command on the module's gemspec, handing over the gemspec file name as the
 * target; with no gemspec the base action does nothing.
 */
package org.jetbrains.plugins.ruby.gem.application.actions;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.application.GemApp;

public class BuildGemAction extends GemActionBase {
  public BuildGemAction() {
    super("build");
  }

  @Override
  public String getFileName(@NotNull GemApp gemApp) {
    final VirtualFile gemspec = gemApp.getGemspecFile();
    return gemspec != null ? gemspec.getName() : null;
  }
}
