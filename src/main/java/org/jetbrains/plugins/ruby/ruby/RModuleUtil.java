package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleTypeBase;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers which modules carry Ruby support, which Ruby interpreter they use, and finds files
 * under their content roots.
 */
public class RModuleUtil {
  private static final RModuleUtil INSTANCE = new RModuleUtil();

  @NotNull
  public static RModuleUtil getInstance() {
    return INSTANCE;
  }

  /**
   * @return whether the module type is the Ruby module type
   */
  public boolean isRubyModuleType(@Nullable ModuleType<?> moduleType) {
    // The id is checked too, so a type that is not a RubyModuleTypeBase but carries the Ruby
    // module id still counts.
    return moduleType instanceof RubyModuleTypeBase
           || moduleType != null && RubyModuleTypeBase.RUBY_MODULE.equals(moduleType.getId());
  }

  /**
   * @return whether the module is of the Ruby module type
   */
  public boolean isRubyModule(@Nullable Module module) {
    // A disposed module is never Ruby, and its type is not asked for.
    return module != null && !module.isDisposed() && isRubyModuleType(ModuleType.get(module));
  }

  /**
   * A module has Ruby support if it is a Ruby module or if it uses a Ruby interpreter.
   */
  public boolean hasRubySupport(@Nullable Module module) {
    return isRubyModule(module) || findRubySdkForModule(module) != null;
  }

  /**
   * @return the module's Ruby interpreter, or null if the module has none
   */
  @Nullable
  public Sdk findRubySdkForModule(@Nullable Module module) {
    // Disposed modules are rejected before ModuleRootManager is asked for them.
    if (module == null || module.isDisposed()) {
      return null;
    }
    final Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
    // An SDK of another language counts as none.
    return RubySdkUtil.isRubySDK(sdk) ? sdk : null;
  }

  /**
   * @return the Ruby interpreter of the module holding the file, else the project's if it is a Ruby one
   */
  @Nullable
  public Sdk findRubySdkForVirtualFile(@NotNull Project project, @Nullable VirtualFile file) {
    // A null file, or one outside every module, falls back to the project SDK.
    final Module module = file == null ? null : ModuleUtilCore.findModuleForFile(file, project);
    final Sdk sdk = findRubySdkForModule(module);
    if (sdk != null) {
      return sdk;
    }
    final Sdk projectSdk = ProjectRootManager.getInstance(project).getProjectSdk();
    return RubySdkUtil.isRubySDK(projectSdk) ? projectSdk : null;
  }

  /**
   * Sets the module's interpreter.
   * @return true if the interpreter changed
   */
  public boolean changeModuleSdk(@Nullable Sdk sdk, @NotNull Module module) {
    // The same SDK object means no change, so no write action is started.
    if (module.isDisposed() || ModuleRootManager.getInstance(module).getSdk() == sdk) {
      return false;
    }
    // Changing module roots needs a write action.
    ApplicationManager.getApplication().runWriteAction(() -> ModuleRootModificationUtil.setModuleSdk(module, sdk));
    return true;
  }

  @Nullable
  public LanguageLevel getLanguageLevelByModule(@NotNull Module module) {
    return RubyLanguageLevelPusher.getEffectiveLanguageLevel(findRubySdkForModule(module));
  }

  /**
   * @return the module of the context, else the first module with Ruby support of the context's project
   */
  @Nullable
  public Module getModule(@Nullable DataContext dataContext) {
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    if (module != null) {
      return module;
    }
    final Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // Null when the context holds neither a module nor a project.
    return project == null ? null : getModuleWithRubySupport(project);
  }

  /** The module's project; none without a module (a remote SDK's runner made for no module). */
  @Nullable
  public Project getProject(@Nullable Module module) {
    return module == null ? null : module.getProject();
  }

  @NotNull
  public Module[] getAllModulesWithRubySupport(@NotNull Project project) {
    final List<Module> result = new ArrayList<>();
    // Kept in ModuleManager's order; getModuleWithRubySupport takes the first.
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (hasRubySupport(module)) {
        result.add(module);
      }
    }
    return result.toArray(Module.EMPTY_ARRAY);
  }

  @Nullable
  public Module getModuleWithRubySupport(@NotNull Project project) {
    final Module[] modules = getAllModulesWithRubySupport(project);
    return modules.length == 0 ? null : modules[0];
  }

  /**
   * @return whether the project holds more than one module with Ruby support
   */
  public boolean isMultiProject(@NotNull Project project) {
    // Builds the full list on each call; zero or one module is not multi.
    return getAllModulesWithRubySupport(project).length > 1;
  }

  public boolean isInMultiProject(@NotNull Module module) {
    return isMultiProject(module.getProject());
  }

  @Nullable
  public RSupportPerModuleSettings getRubyModuleSettings(@NotNull Module module) {
    // Modules without Ruby support get no settings rather than default ones.
    return hasRubySupport(module) ? RubyModuleSettings.getInstance(module) : null;
  }

  @Nullable
  public VirtualFile getFirstContentRoot(@NotNull Module module) {
    final VirtualFile[] roots = getContentRoots(module);
    return roots.length == 0 ? null : roots[0];
  }

  /**
   * Refreshes the content of a newly set up module so that the files created for it are seen.
   */
  public void refreshRubyModuleTypeContent(@NotNull Module module) {
    for (VirtualFile root : getContentRoots(module)) {
      // Asynchronous and recursive, so new files may appear only after this returns.
      root.refresh(true, true);
    }
  }

  @NotNull
  public static VirtualFile[] getContentRoots(@NotNull Module module) {
    // A disposed module has no roots; callers then see an empty array.
    return module.isDisposed() ? VirtualFile.EMPTY_ARRAY : ModuleRootManager.getInstance(module).getContentRoots();
  }

  /**
   * Hands each file found at one of the relative paths under each content root to the processor,
   * with its root, until the processor returns false.
   *
   * @param refreshVFS refresh each root before looking
   * @param filesOnly  skip directories
   * @return false if the processor stopped
   */
  public static boolean processFilesInModuleRoot(@NotNull Module module,
                                                 boolean refreshVFS,
                                                 boolean filesOnly,
                                                 @NotNull PairProcessor<? super VirtualFile, ? super VirtualFile> processor,
                                                 @NotNull String... relativePaths) {
    for (VirtualFile root : getContentRoots(module)) {
      if (refreshVFS) {
        // Synchronous and not recursive, so the lookup below sees the refreshed root.
        root.refresh(false, false);
      }
      // Roots are the outer loop, so every match under the first root comes before any under the
      // second.
      for (String path : relativePaths) {
        final VirtualFile file = root.findFileByRelativePath(path);
        // A file that is no longer valid is skipped.
        if (file == null || !file.isValid() || filesOnly && file.isDirectory()) {
          continue;
        }
        if (!processor.process(file, root)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * @return the first file found at one of the relative paths under the module's content roots
   */
  @Nullable
  public static VirtualFile findFileInModuleRoot(@NotNull Module module,
                                                 boolean refreshVFS,
                                                 boolean filesOnly,
                                                 @NotNull String... relativePaths) {
    final Ref<VirtualFile> result = Ref.create();
    // Returning false stops at the first hit, so later roots and paths are not searched.
    processFilesInModuleRoot(module, refreshVFS, filesOnly, (file, root) -> {
      result.set(file);
      return false;
    }, relativePaths);
    return result.get();
  }
}
