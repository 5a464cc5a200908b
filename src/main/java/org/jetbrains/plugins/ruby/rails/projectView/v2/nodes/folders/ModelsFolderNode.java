/*
 * Top-level "Models" node of a Rails module's view, which also holds the migrations node. create()
 * looks up the models root from the facet paths and returns null when the paths are missing or the
 * directory is not found, so callers must handle an absent node. The children are a
 * MigrationsFolder, added first when the migrations directory exists, followed by the
 * models-directory contents built by ModelsSubFolderNode. contains() and canRepresent() extend
 * membership to the migrations tree, the schema file and the db root directory, so selecting any
 * of these in the editor locates this node.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class ModelsFolderNode extends ModelsSubFolderNode {
    private final static Logger LOG = Logger.getInstance(ModelsFolderNode.class);

    private static final String MODELS_VIEW_NAME = RBundle.message("rails.project.module.view.nodes.model.presentable");
    
    /**
     * Protected, so instances are obtained through create(), which filters out modules with no
     * models directory.
     */
    protected ModelsFolderNode(@NotNull Module module, @NotNull VirtualFile modelsDirRoot, ViewSettings viewSettings) {
        super(module, modelsDirRoot, viewSettings);
    }
    
    @Nullable
    public static ModelsFolderNode create(@NotNull Module module, ViewSettings viewSettings) {
        VirtualFile modelsRootDir = getModelsRootDir(module);
        if (modelsRootDir == null) return null;
        return new ModelsFolderNode(module, modelsRootDir, viewSettings);
    }

    @Nullable
    private static VirtualFile getModelsRootDir(Module module) {
        StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        if (paths == null) {
            LOG.warn("Rails paths expected in " + module);
            return null;
        }
        String modelsRootURL = paths.getModelsRootURL();
        return VirtualFileManager.getInstance().findFileByUrl(modelsRootURL);
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
        if (super.contains(file)) return true;
        VirtualFile migrationsRoot = RailsUtil.getMigrationsRoot(getModule());
        // With strict set to false, the migrations root itself counts as contained, not only the
        // files below it.
        if (migrationsRoot != null && VfsUtilCore.isAncestor(migrationsRoot, file, false)) return true;

        if (MigrationsFolder.isFileDBSchema(file, getModule())) {
            return true;
        }

        VirtualFile dbRoot = RailsUtil.getDbRoot(getModule());
        // Comparing.equal tolerates a null db root: if getDbRoot returns null, a non-null file
        // does not match.
        if (Comparing.equal(dbRoot, file)) {
            return true;
        }

        return false;
    }


    @Override
    public String getTestPresentation() {
        return MODELS_VIEW_NAME;
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        // super.updateImpl is not called, so the directory's own name never appears; the fixed
        // bundle label and the models icon replace it.
        data.setIcon(RailsIcons.RAILS_MODELS_FOLDER_NODE);
        data.setPresentableText(MODELS_VIEW_NAME);
    }

    @Override
    protected Collection<AbstractTreeNode> getChildrenImpl() {
        final List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();
        final Module module = getModule();
        final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        assert paths != null;

        final String migrationsRootURL = paths.getMigrationsRootURL();
        final VirtualFile migrationsRoot = VirtualFileManager.getInstance().findFileByUrl(migrationsRootURL);
        // Checking that the directory resolves before building MigrationsFolder keeps that
        // constructor's non-null assertion from failing in projects that have no migrations
        // directory.
        if (migrationsRoot != null) {
            children.add(new MigrationsFolder(module, getSettings()));
        }
        Collection<AbstractTreeNode> otherChildren;
        otherChildren = super.getChildrenImpl();
        if (otherChildren != null) children.addAll(otherChildren);
        return children;
    }

    @Override
    public boolean canRepresent(Object element) {
        // Lets the db root directory map to this node, matching the db-root case in contains().
        return super.canRepresent(element) || Comparing.equal(RailsUtil.getDbRoot(getModule()), element);
    }

    @NotNull
    @Override
    public RailsNodeDescriptor.SortInfo getSortInformation() {
        return RailsNodeDescriptor.SortInfo.MODELS_FOLDER;
    }

    /**
     * The tree shows an expand marker without computing the children first, so the migrations
     * lookup and the directory scan wait until the user expands the node.
     */
    public boolean isAlwaysShowPlus() {
        return true;
    }
}
