/*
 * Finds and remembers, per module, the directory into which Bundler installed gems.
 * getGemPathDirectory checks a cache first, then the gems directory from the bundle config, then a
 * bundle_path call in the Gemfile, which is read as PSI under a read action. Either candidate goes
 * through findDirForBundler8, which prefers a ruby or jruby versioned subdirectory when one holds
 * a gems folder. A cache entry is dropped when its module is disposed, and the whole cache is
 * cleared when invalidateCaches is given a Gemfile.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import gnu.trove.THashSet;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public class BundlerGemsProvider extends GemsWithSpecsProvider {
  /**
   * Weak keys let a module that is gone be collected, and the synchronized wrapper lets lookups
   * and invalidation touch the map from different callers.
   */
  private final Map<Module, VirtualFile> myCacheDirs = Collections.synchronizedMap(new WeakHashMap<>());

  @Override
  @Nullable
  protected VirtualFile getGemPathDirectory(final Module module) {
    // A hit returns at once. Only non-null directories are ever stored, so a module without a gems
    // directory repeats the full lookup on every call.
    VirtualFile myCachedDir = myCacheDirs.get(module);
    if (myCacheDirs.containsKey(module)) {
      return myCachedDir;
    }

    VirtualFile bundleConfigGemsDir = BundlerUtil.getBundlerGemsDirFromConfig(module);
    if (bundleConfigGemsDir != null) {
      return cache(module, findDirForBundler8(module, bundleConfigGemsDir));
    }

    // Reading the Gemfile PSI needs a read action; the lambda result is cached only after the
    // action ends.
    VirtualFile gemsDir = ReadAction.compute(() -> {
      RFile gemFile = BundlerUtil.getGemfilePsiFile(module);

      if (gemFile != null) {
        final VirtualFile bundlerGemsDir = getBundlerGemsDir(gemFile);
        return bundlerGemsDir != null ? findDirForBundler8(module, bundlerGemsDir) : null;
      }
      return null;
    });

    if (gemsDir != null) {
      return cache(module, gemsDir);
    }

    return null;
  }

  @Nullable
  private static VirtualFile findDirForBundler8(Module module, @Nullable VirtualFile configGemsDir) {
    if (configGemsDir == null) {
      return null;
    }
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    final String sdkType = JRubySdkUtil.isJRubySDK(sdk) ? "jruby" : "ruby";
    // The subpath is the SDK kind plus the gem SDK version; for a JRuby SDK it becomes "jruby/"
    // followed by that version string.
    VirtualFile childDir = configGemsDir.findFileByRelativePath(sdkType + "/" + BundlerUtil.getGemSdkVersion(sdk));
    // The versioned child is used only if it contains a gems folder; otherwise the configured
    // directory itself is returned, so a non-null input never yields null.
    return childDir != null && childDir.findChild("gems") != null ? childDir : configGemsDir;
  }

  private VirtualFile cache(final Module module, VirtualFile gemsDir) {
    myCacheDirs.put(module, gemsDir);

    // Removes the entry when the module is disposed, so a cached directory does not outlive its
    // module.
    Disposer.register(module, new Disposable() {
      @Override
      public void dispose() {
        myCacheDirs.remove(module);
      }
    });
    return gemsDir;
  }

  @NotNull
  @Override
  public Set<VirtualFile> invalidateCaches(@Nullable VirtualFile file) {
    Set<VirtualFile> invalidatedRoots = new THashSet<>();

    // file can be a Gemfile
    if (file != null && BundlerUtil.isGemfile(file)) {
      // Any Gemfile change can move bundle_path, so entries for every module are dropped, not just
      // the one owning this file.
      myCacheDirs.clear();

      // The Gemfile's directory is invalidated as well as the file itself.
      invalidatedRoots.addAll(super.invalidateCaches(file.getParent()));
    }

    invalidatedRoots.addAll(super.invalidateCaches(file));

    return invalidatedRoots;
  }

  @Nullable
  private static VirtualFile getBundlerGemsDir(@NotNull RFile gemFile) {
    final VirtualFile file = gemFile.getVirtualFile();
    final VirtualFile parent = file != null ? file.getParent() : null;
    if (parent == null) return null;

    // Only top-level statements are scanned, and only calls whose command is bundle_path with
    // exactly one argument count; the first one that resolves wins.
    for (RPsiElement statement : gemFile.getStatements()) {
      if (statement instanceof RCall) {
        RCall call = (RCall)statement;
        if (!"bundle_path".equals(call.getCommand())) continue;

        List<RPsiElement> args = call.getArguments();
        if (args.size() == 1) {
          String path = TextUtil.removeQuoting(args.get(0).getText());

          // The path is tried relative to the Gemfile's directory first, then as an absolute path
          // turned into a file URL.
          VirtualFile gemDir = parent.findFileByRelativePath(path);
          gemDir = gemDir != null ? gemDir : VirtualFileManager.getInstance().findFileByUrl(VfsUtilCore.pathToUrl(path));
          if (gemDir != null) return gemDir;
        }
      }
    }

    return null;
  }
}
