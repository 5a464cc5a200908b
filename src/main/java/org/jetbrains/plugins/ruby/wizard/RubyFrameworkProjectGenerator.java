/*
 * Base for Ruby framework directory-project generators. Generation sets the module SDK from the
 * settings, runs the subclass hook, then, if a gemset is named, applies it through the combo SDK's
 * RVM version, warning on failure. Peers are made only from shared settings, optionally lazily. A
 * static helper adds features, spec and test as test source roots.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.ide.projectView.actions.MarkRootActionBase;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectGeneratorBase;
import com.intellij.platform.ProjectGeneratorPeer;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmSdkRefresher;

public abstract class RubyFrameworkProjectGenerator<T extends RubyProjectSettings> extends DirectoryProjectGeneratorBase<T> {
 private static final Logger LOG = Logger.getInstance(RubyFrameworkProjectGenerator.class);

  @Override
  public final void generateProject(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings, @NotNull Module module) {
    // Done before the hook, so generateProjectInner sees the chosen SDK already on the module.
    RModuleUtil.getInstance().changeModuleSdk(settings.getSdk(), module);
    generateProjectInner(project, baseDir, settings, module);

    String gemset = settings.getRVMGemset();
    // No gemset skips the RVM step; a failed apply only logs and does not abort generation.
    if (gemset != null && !applyRVMGemset(settings, module, gemset)) {
      LOG.warn("RVM gemset " + gemset + " hasn't applied to new project.");
    }
  }

  /**
   * Subclass hook that runs after the SDK change and before the gemset step.
   */
  public void generateProjectInner(@NotNull Project project, @NotNull VirtualFile baseDir, @NotNull T settings, @NotNull Module module) {
    //do nothing by default
  }

  private boolean applyRVMGemset(@Nullable T settings, @NotNull Module module, @NotNull String gemset) {
    Sdk sdk;
    String version;
    // Each step runs only if the previous one gave a non-null value, so null settings, combo SDK
    // or RVM version return false without touching the config.
    return settings != null && ((sdk = settings.getRubyComboSdk()) != null) &&
        (version = RvmSdkRefresher.getVersion(sdk)) != null &&
        RvmSdkRefresher.applyGemsetToConfig(module, gemset, version);
  }

  @NotNull
  public abstract String getParentGroupName();

  /**
   * The peer is built on first access and then cached.
   */
  public NotNullLazyValue<ProjectGeneratorPeer<T>> createLazyPeer(@NotNull final RubyProjectSharedSettings sharedSettings) {
    return new NotNullLazyValue<ProjectGeneratorPeer<T>>() {
      @NotNull
      @Override
      protected ProjectGeneratorPeer<T> compute() {
        return createPeer(sharedSettings);
      }
    };
  }

  @NotNull
  public ProjectGeneratorPeer<T> createPeer() {
    throw new UnsupportedOperationException("Cannot create ruby project generator without shared settings.");
  }

  @NotNull
  protected abstract ProjectGeneratorPeer<T> createPeer(@NotNull RubyProjectSharedSettings sharedSettings);
  /**
   * Relative to the project base directory.
   */
  private static final List<String> STANDARD_TEST_SOURCE_PATHS = Arrays.asList("features", "spec", "test");

  /**
   * Adds the standard test source roots (features, spec, test) under {@code baseDir} to its content entry, if there is one.
   */
  public static void setupStandardTestSourceRoots(@NotNull VirtualFile baseDir, @NotNull ModifiableRootModel model) {
    ContentEntry contentEntry = MarkRootActionBase.findContentEntry(model, baseDir);
    // With no content entry for baseDir nothing is added.
    if (contentEntry != null) {
      String baseDirUrl = baseDir.getUrl();
      // The true flag adds each folder as a test source root.
      STANDARD_TEST_SOURCE_PATHS.forEach(folderPath ->
        contentEntry.addSourceFolder(VirtualFileUtil.buildUrl(baseDirUrl, folderPath), true)
      );
    }
  }
}
