/*
 * Works out which mocking framework a module uses and maps it to an adapter file inside an RSpec
 * library directory, in either the RSpec 1 or the RSpec 2 layout. The module's framework is cached
 * on the module and recomputed after PSI changes: the first external framework with gem or Rails
 * plugin support enabled wins, otherwise "rspec". isMockingAdapterDisabled applies the same path
 * rule in reverse. It takes the framework name from an adapter file and reports the file disabled
 * when that name differs from the module's framework.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecMockingUtil {

  static final String DEFAULT_MOCKING_FRAMEWORK = "rspec";
  static final String RR_MOCKING_FRAMEWORK = "rr";
  static final String MOCHA_MOCKING_FRAMEWORK = "mocha";
  static final String FLEXMOCK_MOCKING_FRAMEWORK = "flexmock";
  static final String[] EXTERNAL_MOCKING_FRAMEWORKS = new String[]{MOCHA_MOCKING_FRAMEWORK, FLEXMOCK_MOCKING_FRAMEWORK, RR_MOCKING_FRAMEWORK};
  /**
   * Every known framework name, filled by the static block below; a file whose derived name is not
   * here is never treated as an adapter.
   */
  private final static Collection<String> MOCKING_FRAMEWORKS = new HashSet<String>();

  static {
    Collections.addAll(MOCKING_FRAMEWORKS, EXTERNAL_MOCKING_FRAMEWORKS);
    MOCKING_FRAMEWORKS.add(DEFAULT_MOCKING_FRAMEWORK);
  }

  private static final String RSPEC1_MOCKING_PREFIX = "spec/adapters/mock_frameworks/";
  //RSPEC2 - rspec/core/mocking/with_
  private static final String RSPEC2_MOCKING_PREFIX = "rspec/core/mocking/with_";

  private RSpecMockingUtil() {
  }

  @Nullable
  public static VirtualFile determineUsedMockFrameworkAdapter(@NotNull final Module module, @NotNull VirtualFile rspecLibDir) {
    // Example: with mocha enabled and RSpec 2 support loaded this looks up
    // "rspec/core/mocking/with_mocha.rb", returning null when rspecLibDir has no such file.
    final String mockingFramework = getEnabledMockingFramework(module);
    final boolean rspec2x = RSpecUtil.isRSpec20SupportLoaded(module.getProject());
    return rspecLibDir.findFileByRelativePath(getAdapterRelativePath(mockingFramework, rspec2x));
  }

  public static boolean isMockingAdapterDisabled(@NotNull Project project,
                                                 @NotNull final VirtualFile invocationPoint,
                                                 @NotNull final VirtualFile file) {
    final String baseName = file.getNameWithoutExtension();
    // Takes the part after the last slash, "with_", which RSpec 2 adapter file names start with.
    final String rspec2FilePrefix = RSPEC2_MOCKING_PREFIX.substring(RSPEC2_MOCKING_PREFIX.lastIndexOf('/') + 1);
    // "with_flexmock" becomes "flexmock"; an RSpec 1 name such as "mocha" is kept as it is.
    final String mockingFrameworkName = baseName.startsWith(rspec2FilePrefix)
                                        ? baseName.substring(rspec2FilePrefix.length())
                                        : baseName;
    if (!MOCKING_FRAMEWORKS.contains(mockingFrameworkName)) {
      return false;
    }
    final String path = file.getPath();
    // Both layouts are checked because the file may come from either RSpec version; "with_rr.rb" under
    // "rspec/core/mocking/with_rr.rb" gives "rr" and matches the RSpec 2 form.
    if (!path.endsWith(getAdapterRelativePath(mockingFrameworkName, true)) &&
        !path.endsWith(getAdapterRelativePath(mockingFrameworkName, false))) {
      return false;
    }
    // The framework choice is read from the module of the invocation point, not of the adapter
    // file; with no such module the adapter is not reported disabled.
    final Module module = ModuleUtilCore.findModuleForFile(invocationPoint, project);
    if (module == null) {
      return false;
    }
    final String enabledMockingFrameworkName = getEnabledMockingFramework(module);
    //if adapter's framework name is the same as expected framework name than adapter is enabled, disabled otherwise
    if (enabledMockingFrameworkName.equals(mockingFrameworkName)) {
      return false;
    }
    return true;
  }

  public static boolean isRSpecMockingFrUsed(@NotNull final Module module) {
    return DEFAULT_MOCKING_FRAMEWORK.equals(getEnabledMockingFramework(module));
  }

  private static String getAdapterRelativePath(String mockingFramework, boolean rspec2x) {
    return rspec2x ? RSPEC2_MOCKING_PREFIX + mockingFramework + ".rb" : RSPEC1_MOCKING_PREFIX + mockingFramework + ".rb";
  }

  @NotNull
  private static String getEnabledMockingFramework(@NotNull final Module module) {
    // Cached per module and dropped whenever the PSI modification count changes, so the gem checks
    // do not rerun on every call.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(
      module,
      new CachedValueProvider<String>() {
        @Override
        public Result<String> compute() {
          return Result.create(getEnabledMockingFrameworkImpl(module), PsiModificationTracker.MODIFICATION_COUNT);
        }
      }
    );
  }

  @NotNull
  private static String getEnabledMockingFrameworkImpl(@NotNull final Module module) {
    // Array order settles ties: if several are enabled, mocha beats flexmock, which beats rr.
    for (final String frameworkName : EXTERNAL_MOCKING_FRAMEWORKS) {
      // The same name is passed both as the gem name and as the Rails plugin name.
      if (GemUtil.isGemOrRailsPluginSupportEnabled(module, new String[] {frameworkName}, new String[] {frameworkName})) {
        //MUST be safe, we used static const array
        return frameworkName;
      }
    }
    return DEFAULT_MOCKING_FRAMEWORK;
  }
}
