/*
 * Builds the Rails-specific project view node for a module. getChildren scans the Rails
 * application home directory inside a read action and maps each top-level entry to a specialised
 * folder or file node. It expands the contents of the app directory into top-level nodes of their
 * own, then appends virtual nodes for migrations, assets, controllers, shared partials, layouts
 * and external libraries when their URLs resolve. The parent directories of the produced folder
 * and file nodes, together with the module content roots, are cached for canRepresent, so those
 * directories are recognised only after getChildren has run.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.AbstractModuleNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.platform.ModuleAttachProcessor;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.AbstractFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.AppFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ApplicationFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.AssetsTopLevelFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ChannelsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ConfigFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ControllersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LayoutsFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LibFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.LogFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MailersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MigrationsFolder;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.MinorFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.ModelsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.PublicFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.RSpecFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.SharedPartialsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.TestUnitTestsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedDBFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedHelpersFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.UnclassifiedViewsFolderNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders.VendorFolderNode;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RailsModuleNode extends AbstractModuleNode implements RailsNodeDescriptor {
  private static final Logger LOG = Logger.getInstance(RailsModuleNode.class);
  /**
   * Tests set this module user-data flag to TRUE to leave out the external libraries node, both in
   * getChildren and in contains.
   */
  public static final Key<Boolean> RAILS_VIEW_TEST_MODE_HIDE_LIBRARIES = Key.create("RAILS_VIEW_TEST_MODE_HIDE_LIBRARIES");
  public static final String UNCLASSIFIED_TITLE = RBundle.message("rails.project.module.view.nodes.unclassified.mark");

  /**
   * Home subdirectories with dedicated handling in createNodeForDirUnderApplicationHome; any other
   * directory name becomes a MinorFolderNode. "app" is listed so that it is not treated as minor:
   * it yields no node there and is expanded by processAppFolderContent instead.
   */
  public static final Set<String> CUSTOMIZED_HOME_SUBFOLDERS_NAMES =
      ContainerUtil.set("app", "config", "db", "lib", "log", "public", "vendor", "test", "spec");
  /**
   * Home subdirectories that get no node at all.
   */
  public static final Set<String> IGNORED_HOME_SUBFOLDERS_NAMES = new HashSet<>(Collections.singletonList(".idea"));

  /**
   * Subdirectories of app that processAppFolderContent skips, so app/lib gets no node, while any
   * other unknown app subdirectory becomes an AppFolderNode.
   */
  public static final Set<String> CUSTOMIZED_APP_SUBFOLDERS_NAMES =
      Collections.singleton("lib");

  private final boolean myIsRubyModuleType;
  @NotNull private final SortInfo mySortInfo;

  public RailsModuleNode(@NotNull final Module module, final ViewSettings viewSettings) {
    super(module.getProject(), module, viewSettings);

    myIsRubyModuleType = RModuleUtil.getInstance().isRubyModule(module);
    // The primary module of the project sorts with weight -1, ahead of every other module node at
    // weight 0.
    mySortInfo = ModuleAttachProcessor.getPrimaryModule(module.getProject()) == module ? SortInfo.PRIMARY_NODE_NODE : SortInfo.DEFAULT_NODE;
  }

  @Override
  @NotNull
  public Collection<? extends AbstractTreeNode> getChildren() {
    final List<AbstractTreeNode>  nodesList = new ArrayList<>();
    // The lambda fills nodesList; an early return inside it leaves the list as built so far, and
    // cancellation surfaces as ProcessCanceledException thrown from this call.
    RailsNodeDescriptor.runSafeReadActionOrCancel(() -> {
      final Module m = getValue();
      assert m != null;
      if (m.isDisposed()) {
        return;
      }
      final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(m);
      assert railsPaths != null : "Rails path is null for " + m;
      final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();

      final ViewSettings viewSettings = getSettings();

      final VirtualFile appHomeDir = RailsFacetUtil.getRailsAppHomeDir(m);
      if (appHomeDir == null) return;
      final ModuleFileIndex moduleFileIndex = ModuleRootManager.getInstance(m).getFileIndex();
      if (!appHomeDir.isValid()) {
        return;
      }
      RailsApp railsApp = RailsApp.fromModule(m);
      if (railsApp == null) {
        return;
      }

      SprocketAssetsLoadPathManager manager = SprocketAssetsLoadPathManager.getInstance(railsApp);
      // Assets roots are excluded from both directory scans, so they appear only under the
      // AssetsTopLevelFolderNode added below.
      final Set<VirtualFile> assetsRoots = manager.getAssetsRoots();

      final List<VirtualFile> files = RubyVirtualFileScanner.searchFilesUnderDirectory(m, appHomeDir, true, false);
      AbstractTreeNode folderNode;
      for (VirtualFile fileOrDir : files) {
        if (fileOrDir.isValid() && !assetsRoots.contains(fileOrDir)) {
          // A non-null node means the entry is fully handled; "app" yields null on purpose and
          // falls through to be expanded, while ".idea" yields null and is dropped.
          if ((folderNode = createNodeForDirUnderApplicationHome(fileOrDir, moduleFileIndex, m, viewSettings, railsPaths)) != null) {
            nodesList.add(folderNode);
            continue;
          }
          if ("app".equals(fileOrDir.getName()) && fileOrDir.isDirectory()) {
            processAppFolderContent(fileOrDir, assetsRoots, m, nodesList, viewSettings);
          }
        }
      }


      // The migrations node is added only if no ModelsFolderNode came from app/models and the
      // migrations URL resolves to an existing file.
      if (!hasModelsFolder(nodesList)) {
        final VirtualFile migrationsDir = virtualFileManager.findFileByUrl(railsPaths.getMigrationsRootURL());
        if (migrationsDir != null) {
          nodesList.add(new MigrationsFolder(m, viewSettings));
        }
      }

      // todo it would be nice to make this processing consistent with sources processing.
      final String assetSubfolderRelativePath = railsPaths.getAppAssetsRootURL();
      final VirtualFile controllersRoot;
      final VirtualFile assetsDirectory = virtualFileManager.findFileByUrl(assetSubfolderRelativePath);
      if (assetsDirectory != null) {
        nodesList.add(new AssetsTopLevelFolderNode(m, assetsDirectory, viewSettings));
      }
      final VirtualFile controllersDir = virtualFileManager.findFileByUrl(railsPaths.getControllerRootURL());
      if (controllersDir != null) {
        nodesList.add(new ApplicationFolderNode(m, viewSettings));
      }
      // The variable receives the shared partials directory lookup; only whether it is null
      // matters here.
      if ((controllersRoot = virtualFileManager.findFileByUrl(railsPaths.getDefaultSharedPartialsRootURL())) != null) {
        nodesList.add(new SharedPartialsFolderNode(m, viewSettings));
      }
      final VirtualFile layoutVirtualFile = virtualFileManager.findFileByUrl(railsPaths.getLayoutsRootURL());
      if (layoutVirtualFile != null) {
        nodesList.add(new LayoutsFolder(m, viewSettings));
      }

      if (!hideLibraryContentsInTests(m)) {
        final Project project = getProject();
        assert project != null;
        final ModuleExternalLibrariesNode libraryGroupNode = new ModuleExternalLibrariesNode(project, m, viewSettings);
        nodesList.add(libraryGroupNode);
      }
    });
    // Checked again after the read action: a disposed or missing module discards whatever was
    // collected and yields an empty list.
    final Module module = getValue();
    if (module == null || module.isDisposed()) {
      return Collections.emptyList();
    }
    // Starts from the content roots, so the module node represents them even when no child node
    // points into them.
    final Set<VirtualFile> directoriesToMimic =
        ContainerUtil.newHashSet(ModuleRootManager.getInstance(Objects.requireNonNull(module)).getContentRoots());

    // For each folder or file node, its parent directory is added; a node for /proj/app/models
    // contributes /proj/app. The cast requires both node types to be
    // AbstractRailsPsiNodeDescriptor.
    nodesList.forEach(it -> {
      if (it instanceof AbstractFolderNode || it instanceof FileNode) {
        final VirtualFile virtualFile = ((AbstractRailsPsiNodeDescriptor)it).getVirtualFile();
        if (virtualFile != null) {
          final VirtualFile dirToMimic = virtualFile.getParent();
          if (dirToMimic != null && dirToMimic.isValid() && dirToMimic.isDirectory()) {
            directoriesToMimic.add(dirToMimic);
          }
        }
      }
    });
    // Replaced wholesale on every call, so canRepresent always sees the directories from the
    // latest scan.
    myDirectoriesToMimic = directoriesToMimic;
    return nodesList;
  }

  /**
   * True only when the flag is exactly Boolean.TRUE; a missing flag or FALSE keeps the libraries
   * node.
   */
  private static boolean hideLibraryContentsInTests(Module m) {
    assert m != null : "we do not expect null module  here";
    return Boolean.TRUE.equals(m.getUserData(RAILS_VIEW_TEST_MODE_HIDE_LIBRARIES));
  }

  /**
   * Linear scan for a ModelsFolderNode, which exists only if app/models was present.
   */
  private static boolean hasModelsFolder(final List<AbstractTreeNode> nodesList) {
    for (AbstractTreeNode abstractTreeNode : nodesList) {
      if (abstractTreeNode instanceof ModelsFolderNode) {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds nodes for the entries of the app directory to nodesList. The directory names controllers,
   * models, helpers, views, channels and mailers get dedicated nodes, other directories outside
   * CUSTOMIZED_APP_SUBFOLDERS_NAMES get an AppFolderNode, and files get a FileWithDoubleNameNode
   * built relative to the app URL.
   */
  private static void processAppFolderContent(final VirtualFile appDir,
                                              final Set<VirtualFile> assetsRoots, final Module m,
                                              final List<AbstractTreeNode>  nodesList,
                                              final ViewSettings viewSettings) {
    String dirName;
    final String appDirUrl = appDir.getUrl();

    final List<VirtualFile> files = RubyVirtualFileScanner.searchFilesUnderDirectory(m, appDir, true, false);
    AbstractTreeNode folderNode;
    for (VirtualFile fileOrDir : files) {
      if (fileOrDir.isValid()) {
        // Any entry named "assets", file or directory, is skipped, as is any entry that is an
        // assets root.
        if (!fileOrDir.getName().equals("assets") && !assetsRoots.contains(fileOrDir)) {
          folderNode = null;
          if (fileOrDir.isDirectory()) {
            dirName = fileOrDir.getName();
            if ("controllers".equals(dirName)) {
              folderNode = ControllersFolderNode.create(m, viewSettings);
            }
            else if ("models".equals(dirName)) {
              folderNode = ModelsFolderNode.create(m, viewSettings);
            }
            else if ("helpers".equals(dirName)) {
              folderNode = UnclassifiedHelpersFolderNode.create(m, viewSettings);
            }
            else if ("views".equals(dirName)) {
              folderNode = UnclassifiedViewsFolderNode.create(m, viewSettings);
            }
            else if ("channels".equals(dirName)) {
              folderNode = new ChannelsFolderNode(m, viewSettings);
            }
            else if ("mailers".equals(dirName)) {
              folderNode = new MailersFolderNode(m, viewSettings);
            }
            else if (!CUSTOMIZED_APP_SUBFOLDERS_NAMES.contains(dirName)) {
              folderNode = new AppFolderNode(m, fileOrDir,  viewSettings);
            }
          } else {
            folderNode = new FileWithDoubleNameNode(m, fileOrDir, appDirUrl, viewSettings);
          }
          if (folderNode != null) {
            nodesList.add(folderNode);
          }
        }
      }
    }
  }

  /**
   * Returns the node for one entry directly under the application home, or null when the entry is
   * ignored or is "app". Checks run in order: ".idea" gives null, a name outside the customised
   * set gives a MinorFolderNode flagged by whether the entry is test source content ("docs" gives
   * one), and each customised name has its own branch ("spec" gives an RSpecFolderNode). Files
   * become FileNode instances relative to the home URL.
   */
  @Nullable
  private static AbstractTreeNode createNodeForDirUnderApplicationHome(final VirtualFile fileOrDir,
                                                                       final ModuleFileIndex moduleFileIndex,
                                                                       final Module m,
                                                                       final ViewSettings viewSettings,
                                                                       final StandardRailsPaths railsPaths) {
    if (fileOrDir.isDirectory()) {
      final String dirName = fileOrDir.getName();
      // ignored folder recognition
      if (IGNORED_HOME_SUBFOLDERS_NAMES.contains(dirName)) {
        return null;
      }

      if (!CUSTOMIZED_HOME_SUBFOLDERS_NAMES.contains(dirName)) {
        return  new MinorFolderNode(m, fileOrDir, moduleFileIndex.isInTestSourceContent(fileOrDir),  viewSettings);
      }
      if ("spec".equals(dirName)) {
        return new RSpecFolderNode(m, viewSettings);
      }
      if ("test".equals(dirName)) {
        return new TestUnitTestsFolderNode(m, viewSettings);
      }
      if ("app".equals(dirName)) {
        return  null;
      }
      if ("config".equals(dirName)) {
        return new ConfigFolderNode(m, viewSettings);
      }
      if ("db".equals(dirName)) {
        return  new UnclassifiedDBFolderNode(m, viewSettings);
      }
      if ("lib".equals(dirName)) {
        return new LibFolderNode(m, viewSettings);
      }
      if ("public".equals(dirName)) {
        return  new PublicFolderNode(m, viewSettings);
      }
      if ("log".equals(dirName)) {
        return  new LogFolderNode(m, viewSettings);
      }
      if ("vendor".equals(dirName)) {
        return  new VendorFolderNode(m, viewSettings);
      }
      // Reached only if CUSTOMIZED_HOME_SUBFOLDERS_NAMES gains a name with no branch above, since
      // every current name is matched.
      LOG.error("Unexpected folder in Rails view: " + fileOrDir.getPath());
      return null;
    }
    return new FileNode(m, fileOrDir, railsPaths.getRailsApplicationHomeURL(), viewSettings);
  }



  @Override
  public void update(@NotNull final PresentationData presentation) {
    super.update(presentation);
    final Module module = getValue();
    if (module == null || module.isDisposed()) {
      setValue(null);
      return;
    }
    final Icon icon = myIsRubyModuleType ? RubyIcons.Rails.Rails_module_closed : RubyIcons.Rails.Jrails_module_closed;
    presentation.setIcon(icon);
  }


  @Nullable
  @NonNls
  public Condition<AnAction> getPreselectNewActionCondition() {
    // Null means no condition is given for preselecting a "New" action.
    return null;
  }

  @Override
  @NotNull
  public SortInfo getSortInformation() {
    return mySortInfo;
  }

  @Override
  public boolean canDelete() {
    return true;
  }

  @Override
  public int getWeight() {
    // Delegates to the sort info chosen in the constructor: -1 for the primary module, 0
    // otherwise.
    return this.getSortInformation().getWeight();
  }

  @Override
  public int getTypeSortWeight(boolean sortByType) {
    return this.getSortInformation().getTypeSortWeight(sortByType);
  }

  /**
   * Empty until the first getChildren call fills it.
   */
  private Set<VirtualFile> myDirectoriesToMimic = new HashSet<>();

  @Override
  public boolean canRepresent(Object element) {
    // Virtual files match only the directories cached by getChildren; other elements fall back to
    // the base check.
    if (element instanceof VirtualFile) {
      return myDirectoriesToMimic.contains(element);
    }
    return super.canRepresent(element);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    if (super.contains(file)) return true;

    if (!hideLibraryContentsInTests(getValue())) {
      final Collection<? extends AbstractTreeNode> treeNodes = getChildren();
      for (AbstractTreeNode treeNode : treeNodes) {
        if (treeNode instanceof ModuleExternalLibrariesNode) {
          return ((ModuleExternalLibrariesNode)treeNode).contains(file);
        }
      }
    }
    return false;
  }


  @Override
  public boolean equals(final Object o) {
    if (!super.equals(o)) return  false;
    final RailsModuleNode node = (RailsModuleNode)o;
    return (node.mySortInfo == this.mySortInfo) && (node.myIsRubyModuleType == this.myIsRubyModuleType);

  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + mySortInfo.hashCode();
    result = 31 * result + (myIsRubyModuleType ? 1 : 0);
    return result;
  }
}
