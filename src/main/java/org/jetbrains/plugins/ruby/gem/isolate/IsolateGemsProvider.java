/*
 * Finds the directory that holds gems installed by Isolate for a module, so the specs-reading
 * parent can scan it. It must be called with read access, and it returns null for a disposed
 * module or when no content root contains tmp/isolate.
 */
package org.jetbrains.plugins.ruby.gem.isolate;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.gems.GemsWithSpecsProvider;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class IsolateGemsProvider extends GemsWithSpecsProvider {

  private static final String DEFAULT_ISOLATION = "tmp/isolate";

  @Override
  protected VirtualFile getGemPathDirectory(Module module) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (module.isDisposed()) return null;
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      VirtualFile isolation = root.findFileByRelativePath(DEFAULT_ISOLATION);
      if (isolation != null) {
        String sdkType = BundlerUtil.getSdkTypeStr(sdk);
        String version = BundlerUtil.getGemSdkVersion(sdk);
        // Prefers a per-interpreter subdirectory named from the SDK type and gem version joined by
        // a hyphen, and falls back to tmp/isolate itself when that child is missing; only the
        // first root that has tmp/isolate is ever looked at.
        VirtualFile sdkDir = isolation.findChild(sdkType + '-' + version);
        return sdkDir != null ? sdkDir : isolation;
      }
    }
    return null;
  }
}
