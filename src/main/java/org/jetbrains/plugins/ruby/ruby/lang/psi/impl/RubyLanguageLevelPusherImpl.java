/*
 * Works out the Ruby language level for PSI elements, files, directories and modules, and pushes
 * it onto project directories through the platform's pushed-properties mechanism. A lookup tries
 * these in turn: a level forced by VM options, a value pushed onto a light file or directory, the
 * file's module, an SDK or gem library that owns the file, and finally the SDK of the project's
 * primary module. When the level changes, each non-default affected project has the value pushed
 * to all its directories and its open files reparsed. Each directory's pushed level is stored as
 * an ordinal in a persistent file attribute, and only a changed ordinal triggers a property-change
 * notification.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.platform.ModuleAttachProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.FileContentUtil;
import com.intellij.util.io.DataInputOutputUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyLanguageLevelPusherImpl extends RubyLanguageLevelPusher {

  /**
   * Stores the pushed level per directory as an int ordinal; the version argument lets data
   * written in an older layout be told apart.
   */
  private static final FileAttribute PERSISTENCE =
    new FileAttribute("ruby_language_level_persistence", 2 /* version */, true);

  private static void pushLanguageLevel(Project project) {
    // A fresh pusher is handed to the updater, which walks the project and applies the values this
    // class computes.
    PushedFilePropertiesUpdater.getInstance(project).pushAll(
      new RubyLanguageLevelPusherImpl());
  }

  @Override
  public void pushLanguageLevelIfNeeded(@NotNull LanguageLevel oldLanguageLevel, @NotNull LanguageLevel newLanguageLevel,
                                 Project... affectedProjects) {
    // With no projects, or with the level unchanged, there is nothing to push or reparse.
    if (affectedProjects.length == 0 || newLanguageLevel == oldLanguageLevel)
      return;
    for (Project project : affectedProjects) {
      // The default project is skipped.
      if (!project.isDefault()) {
          pushLanguageLevel(project);
          // An empty file list with includeOpenFiles set to true reparses the open files, so their
          // PSI picks up the new level.
          FileContentUtil.reparseFiles(project, Collections.emptyList(), true);
      }
    }
  }

  @Override
  public boolean pushDirectoriesOnly() {
    // Only directories carry the pushed value; files take the level of their directory, which
    // matches acceptsFile returning false below.
    return true;
  }

  @Override
  public LanguageLevel getImmediateValue(@NotNull Project project, @Nullable VirtualFile file) {
    return getLanguageLevelByFile(project, file);
  }

  @Nullable
  @Override
  public LanguageLevel getLanguageLevelByElement(PsiElement element) {
    // A dummy holder has no real file, so the level is resolved from the element it was created
    // in.
    if (element instanceof DummyHolder && element.getContext() != null) {
      element = element.getContext();
    }

    // A forced level wins before any code-fragment unwrapping or file lookup.
    final LanguageLevel forcedLanguageLevel = RubyVMOptions.getInstance().getForcedLanguageLevel();
    if (forcedLanguageLevel != null) return forcedLanguageLevel;

    // Expression fragments take the level of the element they are evaluated against.
    if (element instanceof RubyExpressionCodeFragmentImpl) {
      element = element.getContext();
    }

    if (element == null)
      return null;
    final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(element);
    return getLanguageLevelByFile(element.getProject(), file);
  }

  @Nullable
  @Override
  public LanguageLevel getLanguageLevelByFile(Project project, VirtualFile file) {
    final LanguageLevel forcedLanguageLevel = RubyVMOptions.getInstance().getForcedLanguageLevel();
    if (forcedLanguageLevel != null) return forcedLanguageLevel;

    // Directories and light files may already hold a pushed value under KEY, which spares the
    // module and SDK lookups.
    final LanguageLevel languageLevelForFile = getLanguageLevelForFile(file);
    if (languageLevelForFile != null) {
      return languageLevelForFile;
    }

    if (project == null) return null;

    final RModuleUtil rModuleUtil = RModuleUtil.getInstance();
    // With no real file, the first Ruby module decides. Otherwise the highest level among all Ruby
    // modules is used: modules at levels A and B with A less than B give B. With no Ruby modules
    // at all the result is DEFAULT.
    if (file == null || (file instanceof LightVirtualFile)) {
      final Module firstModule = rModuleUtil.getModuleWithRubySupport(project);
      if (firstModule != null) {
        return rModuleUtil.getLanguageLevelByModule(firstModule);
      }
      // no single Ruby module: take the highest level among all Ruby modules
      LanguageLevel languageLevel = null;
      for(Module module : rModuleUtil.getAllModulesWithRubySupport(project)) {
        LanguageLevel moduleLanguageLevel = rModuleUtil.getLanguageLevelByModule(module);
        if (languageLevel == null || languageLevel.isLessThan(moduleLanguageLevel))
          languageLevel = moduleLanguageLevel;
      }
      return languageLevel == null ? LanguageLevel.DEFAULT : languageLevel;
    }
    final Module module = ModuleUtilCore.findModuleForFile(file, project);
    if (module != null) {
      return rModuleUtil.getLanguageLevelByModule(module);
    }

    // Files outside every module, such as those under SDK or gem roots, are matched through their
    // order entries.
    final LanguageLevel levelForModule = findForSdkOrGem(project, file);
    if (levelForModule != null) return levelForModule;

    return getLanguageLevelForProject(project);
  }

  @NotNull
  private static LanguageLevel getLanguageLevelForProject(
    @NotNull final Project project) {
    final Module module = ModuleAttachProcessor.getPrimaryModule(project);
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    return getEffectiveLanguageLevel(sdk);
  }

  @Nullable
  private static LanguageLevel getLanguageLevelForFile(VirtualFile file) {
    // Regular on-disk files return null, since pushed values live only on directories and light
    // files.
    if (file != null && (file instanceof LightVirtualFile || file.isDirectory())) {
      return file.getUserData(KEY);
    }
    return null;
  }

  @Nullable
  private static LanguageLevel findForSdkOrGem(Project project, VirtualFile file) {
    final List<OrderEntry> orderEntries = file != null
                                          ? ProjectRootManager.getInstance(project).getFileIndex().getOrderEntriesForFile(file)
                                          : null;

    if (orderEntries != null) {
      for (OrderEntry orderEntry : orderEntries) {
        // The first entry that resolves wins. A library entry counts only if GemInfo maps its name
        // to an SDK that exists in the SDK table; otherwise the loop moves on.
        if (orderEntry instanceof JdkOrderEntry) {
          return getEffectiveLanguageLevel(((JdkOrderEntry)orderEntry).getJdk());
        } else if (orderEntry instanceof LibraryOrderEntry) {
          final LibraryOrderEntry libraryOrderEntry = (LibraryOrderEntry)orderEntry;
          final String name = libraryOrderEntry.getLibraryName();
          final String sdkName = GemInfo.getSdkName(name);
          if (sdkName != null) {
            final Sdk sdk = ProjectJdkTable.getInstance().findJdk(sdkName);
            if (sdk != null) {
              return getEffectiveLanguageLevel(sdk);
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public LanguageLevel getImmediateValue(@NotNull Module module) {
    return RModuleUtil.getInstance().getLanguageLevelByModule(module);
  }

  @Override
  public boolean acceptsFile(@NotNull VirtualFile file) {
    return false;
  }

  @Override
  public boolean acceptsDirectory(@NotNull VirtualFile file, @NotNull Project project) {
    return true;
  }

  @Override
  public void persistAttribute(@NotNull Project project, @NotNull VirtualFile fileOrDir, @NotNull LanguageLevel level) throws IOException {
    // If the stored ordinal already equals the new one, the method returns without writing or
    // notifying.
    try (DataInputStream iStream = PERSISTENCE.readAttribute(fileOrDir)) {
      if (iStream != null) {
        final int oldLevelOrdinal = DataInputOutputUtil.readINT(iStream);
        if (oldLevelOrdinal == level.ordinal()) return;
      }
    }

    try (DataOutputStream oStream = PERSISTENCE.writeAttribute(fileOrDir)) {
      // Because the ordinal is stored, reordering the LanguageLevel constants would change what
      // existing stored values mean.
      DataInputOutputUtil.writeINT(oStream, level.ordinal());
    }
    // Only Ruby files under the changed directory are reported as changed.
    PushedFilePropertiesUpdater.getInstance(project).filePropertiesChanged(fileOrDir, (file) -> {
      return FileTypeRegistry.getInstance().isFileOfType(file, RubyFileType.RUBY);
    });
  }

  @Override
  public void afterRootsChanged(@NotNull Project project) {

  }
}
