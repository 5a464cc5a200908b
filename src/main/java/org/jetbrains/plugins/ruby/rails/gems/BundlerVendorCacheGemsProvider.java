/*
 * Reads gems unpacked under vendor/cache in a module's content roots. getGemPathDirectory returns
 * the first content root's vendor/cache, so getGemsDirectories holds at most one directory. Gem
 * name and ref come from each directory's name, split at its last hyphen.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BundlerVendorCacheGemsProvider extends GemsWithSpecsProvider {
    static final String VENDOR = "vendor";
    static final String CACHE = "cache";
    private static final String VENDOR_CACHE = VENDOR + "/" + CACHE;

    @Override
    @NotNull
    public List<VirtualFile> getGemsDirectories(@NotNull Module module) {
        return ContainerUtil.createMaybeSingletonList(getGemPathDirectory(module));
    }

    @Nullable
    @Override
    protected String getGemName(@NotNull VirtualFile gemDirectory) {
        // For a directory named "rake-12.3.1" this gives "rake".
        return StringUtil.substringBeforeLast(gemDirectory.getName(), "-");
    }

    @Nullable
    @Override
    protected String getGemRef(@NotNull VirtualFile gemDirectory) {
        String s = super.getGemRef(gemDirectory);
        // A ref from the superclass wins; otherwise the text after the last hyphen is used, so
        // "rake-12.3.1" gives "12.3.1".
        return s != null ? s : StringUtil.substringAfterLast(gemDirectory.getName(), "-");
    }

    @Nullable
    @Override
    protected VirtualFile getGemPathDirectory(Module module) {
        // Content roots are scanned in order and the first one that has vendor/cache wins.
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            VirtualFile dir = root.findFileByRelativePath(VENDOR_CACHE);
            if (dir != null) return dir;
        }
        return null;
    }
}
