package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * Generic folder node whose name prefix is "Minor". Its presentation starts from the inherited one
 * and then switches the icon to the plain folder icon, unless the directory is in test source
 * content, in which case the inherited icon stays.
 */
public class MinorFolderNode extends FolderNode {

    public MinorFolderNode(@NotNull Module module,
                           @NotNull VirtualFile directory,
                           boolean isTestsFolder,
                           ViewSettings viewSettings) {
        super(module, directory, viewSettings);
    }

    @Override
    @NotNull
    protected String getNamePrefix() {
        return "Minor";
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        super.updateImpl(data);
        final VirtualFile dir = getVirtualFile();
        assert dir != null;
        final PsiDirectory psiDirectory = extractPsiFromValue();
        assert psiDirectory != null;
        // The project file index is queried inside runSafeReadActionOrCancel, because index
        // lookups need a read action and presentation updates are not guaranteed to hold one.
        final boolean isTestDir =
                RailsNodeDescriptor.runSafeReadActionOrCancel(new Computable<Boolean>() {
                    @Override
                    public Boolean compute() {
                        return ProjectRootManager.getInstance(getNotNullProject()).getFileIndex().isInTestSourceContent(dir);
                    }
                });
        // A test directory returns here, so it keeps the icon set by super.updateImpl.
        if (isTestDir) return;
        data.setIcon(AllIcons.Nodes.Folder);
    }
}
