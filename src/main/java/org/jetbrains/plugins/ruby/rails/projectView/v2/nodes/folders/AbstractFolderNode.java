/*
 * Directory node whose identity is the directory's PsiDirectory paired with an optional location
 * mark, resolved in a read action at construction. Children are computed under a read action from
 * the directory's scanned entries. Each subdirectory becomes a node from the subclass factory
 * createFolderNode, and each file contributes its top-level Ruby classes as class nodes, or a
 * single file node when none qualify. Subclasses may hide entries with skipFileOrDir, and contains
 * applies the same filter to every level between the folder and a file, so tree contents and
 * containment checks agree.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.AbstractRailsPsiNodeDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public abstract class AbstractFolderNode extends AbstractRailsPsiNodeDescriptor<PsiDirectory> {

  /**
   * Factory for subdirectory children; subclasses decide which folder type nested directories get.
   */
  protected abstract AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile vFile);

  protected AbstractFolderNode(@NotNull final Module module,
                               @NotNull VirtualFile directory,
                               final @Nullable String locationMark,
                               final ViewSettings viewSettings) {
    super(module, viewSettings, createId(module, directory, locationMark));
  }

  @Override
  public String getTestPresentation() {
    // Prints "Folder: name", or "Folder: null" once the node is no longer valid.
    return getNamePrefix() + ": " + (!isValid() ? "null" : getFolderPresentableName(Objects.requireNonNull(getVirtualFile())));
  }

  @Override
  protected @NotNull String getNamePrefix() {
    return "Folder";
  }

  @Override
  protected @Nullable Collection<AbstractTreeNode> getChildrenImpl() {
    final List<AbstractTreeNode> result = new ArrayList<>();
    RailsNodeDescriptor.runSafeReadActionOrCancel(() -> {
      final VirtualFile directory = getVirtualFile();
      assert directory != null;
        // A directory deleted since the node was built yields no children, so the node is reported
        // as empty.
        if (!directory.isValid()) return;

      final List<VirtualFile> files = getChildrenForDirectory(directory);
        for (final VirtualFile fileOrDir : files) {
          // Cancellation is checked per entry so long listings can be interrupted.
          ProgressManager.checkCanceled();
          // Entries invalidated during the listing or filtered by the subclass are left out
          // entirely.
          if (!fileOrDir.isValid() || skipFileOrDir(fileOrDir)) continue;

          if (fileOrDir.isDirectory()) {
            processDirectory(result, fileOrDir);
          } else {
            processNotDirectoryFile(result, fileOrDir);
          }
        }
    });
    // An empty list is returned as null, meaning no children.
    return result.isEmpty() ? null : result;
  }

  protected boolean skipFileOrDir(@NotNull VirtualFile fileOrDir){
    return false;
  }

  /**
   * Overridable source of entries; by default the Ruby scanner lists files under this directory
   * within the module.
   */
  protected List<VirtualFile> getChildrenForDirectory(VirtualFile thisDirectory) {
    return RubyVirtualFileScanner.searchFilesUnderDirectory(getModule(), thisDirectory, true, false);
  }

  @Override
  protected void updateImpl(final @NotNull PresentationData data) {
    final PsiDirectory psiDirectory = extractPsiFromValue();
    assert psiDirectory != null;
    data.setPresentableText(getFolderPresentableName(psiDirectory.getVirtualFile()));
    data.setIcon(getFolderIcon(psiDirectory));
  }

  protected Icon getFolderIcon(@NotNull PsiDirectory psiDirectory) {
    return psiDirectory.getIcon(0);
  }

  protected @NotNull String getFolderPresentableName(@NotNull VirtualFile dir) {
    return dir.getPresentableName();
  }

  @Override
  public boolean contains(final @NotNull VirtualFile file) {
    final Module module = getModule();

    // Files outside the module content are rejected before any PSI is touched.
    if (!isContainsImplApplicableTo(file, module)) return false;

    final PsiDirectory psiElement = extractPsiFromValue();
    if (psiElement == null || !psiElement.isValid()) return false;

    VirtualFile valueFile = psiElement.getVirtualFile();
    // The non-strict check lets the folder's own directory count as contained.
    if (!VfsUtilCore.isAncestor(valueFile, file, false)) return false;

    // Walks up from the file to the folder, testing the file and each intermediate directory but
    // not the folder itself. For example, for folder app and file app/a/b.rb it checks b.rb, then
    // a. The ancestor check above guarantees the walk reaches the folder.
    for (VirtualFile current = file; !Comparing.equal(current, valueFile); current = current.getParent()) {
      if (skipFileOrDir(current)) return false;
    }
    return true;
  }

  protected boolean isContainsImplApplicableTo(@NotNull VirtualFile candidateFile, @NotNull Module module) {
      return ModuleRootManager.getInstance(module).getFileIndex().isInContent(candidateFile);
  }

  @Override
  public @NotNull SortInfo getSortInformation() {
    return SortInfo.FOLDER;
  }

  protected void processNotDirectoryFile(final List<AbstractTreeNode> nodes, final VirtualFile file) {
    // A Ruby file with qualifying classes is shown only through its class nodes; the file node is
    // the fallback.
    final boolean classesWereFound = addRClassesFromFile(nodes, file);

    if (!classesWereFound) {
      final AbstractTreeNode fileNode = createFileNode(file);
      if (fileNode != null) {
        nodes.add(fileNode);
      }
    }
  }

  protected void processDirectory(final List<AbstractTreeNode> nodes, final VirtualFile dir) {
    nodes.add(createFolderNode(getModule(), dir));
  }

  protected boolean addRClassesFromFile(final List<AbstractTreeNode> nodes, final @Nullable VirtualFile file) {
    // Non-Ruby files, and files whose PSI is not an RFile, report false so they get a file node
    // instead.
    if (!RubyVirtualFileScanner.isRubyFile(file)) return false;

    final PsiFile psiFile = PsiManager.getInstance(getProject()).findFile(file);
    if (!(psiFile instanceof RFile)) return false;

    List<RClass> allClasses = RContainerUtil.getTopLevelClasses((RFile) psiFile);
    boolean somethingWasFound = false;
    for (RClass rClass : allClasses) {
      ProgressManager.checkCanceled();
      // RObjectClass entries are skipped, so a file holding only such classes falls back to a file
      // node.
      if (rClass instanceof RObjectClass) continue;
      nodes.add(createClassNode(rClass));
      somethingWasFound = true;
    }
    return somethingWasFound;
  }

  protected @Nullable FileNode createFileNode(final VirtualFile file) {
    final NodeId<PsiDirectory> value = getValue();
    assert value != null;

    // Returns null for an invalid file or one without valid PSI, and the caller then adds nothing.
    if (!file.isValid()) return null;

    PsiFile psiFile = PsiManager.getInstance(getProject()).findFile(file);
    if (psiFile == null || !psiFile.isValid()) return null;

    // Children carry this folder's location root mark rather than one of their own.
    return new FileNode(getModule(), file, getLocationRootMark(), getSettings());
  }

  protected AbstractTreeNode createClassNode(final RClass rClass) {
    assert getValue() != null;
    return new ClassNode(getModule(), rClass, getLocationRootMark(), getSettings());
  }

  @Override
  public boolean shouldDrillDownOnEmptyElement() {
    return true;
  }


  @Override
  public boolean canRepresent(Object element) {
    // A folder matches by virtual file, whether given the file itself or its PsiDirectory; other
    // objects fall back to the inherited check.
    if (element instanceof VirtualFile) {
      return Comparing.equal(element, getVirtualFile());
    }
    if (element instanceof PsiDirectory) {
      return Comparing.equal(((PsiDirectory) element).getVirtualFile(), getVirtualFile());
    }
    return super.canRepresent(element);
  }

  private static NodeId<PsiDirectory> createId(@NotNull Module module, @NotNull VirtualFile directory, final @Nullable String locationMark) {
    // PSI lookup needs a read action, and a directory that cannot be resolved fails here with a
    // NullPointerException during construction.
    final PsiDirectory psiDir =
        ReadAction.compute(() ->  Objects.requireNonNull(PsiManager.getInstance(module.getProject()).findDirectory(directory)));
    return new NodeId<>(psiDir, locationMark);
  }
}
