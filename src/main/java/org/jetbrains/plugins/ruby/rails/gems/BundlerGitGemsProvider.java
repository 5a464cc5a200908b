/*
 * Resolves the directory of gems Bundler fetched from git: the parent's gem path plus its
 * "bundler" child, or null when either is missing.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public class BundlerGitGemsProvider extends BundlerGemsProvider {
    @Override
    protected VirtualFile getGemPathDirectory(final Module module) {
        VirtualFile dir = super.getGemPathDirectory(module);
        return dir != null ? dir.findChild("bundler") : null;
    }
}
