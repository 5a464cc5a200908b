/*
 * Tells the Ruby gem scanner to skip a directory when the Puppet project maps it to a module
 * marked as an internal dependency.
 */
package com.intellij.lang.puppet.gem;

import com.intellij.lang.puppet.project.PuppetEntity;
import com.intellij.lang.puppet.project.PuppetModule;
import com.intellij.lang.puppet.project.PuppetProjectManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.module.GemScannerSuppressor;

public class PuppetGemScannerSuppressor implements GemScannerSuppressor {

  @Override
  public boolean isSuppressed(@NotNull VirtualFile virtualFile, @NotNull Module module) {
    // This method must run inside a read action, and otherwise the assertion fails.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // Invalid entries and plain files are never suppressed.
    if (!virtualFile.isValid() || !virtualFile.isDirectory()) return false;
    PuppetEntity puppetEntity = PuppetProjectManager.getInstance(module.getProject()).findModuleOrEnvironmentForFile(virtualFile);
    return puppetEntity instanceof PuppetModule && ((PuppetModule)puppetEntity).isInternalDependency();
  }
}
