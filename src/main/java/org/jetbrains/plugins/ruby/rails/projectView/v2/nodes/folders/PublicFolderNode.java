package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * Node for a Rails module's public directory, shown with a bundle label and the public-folder icon
 * and placed in the PUBLIC_FOLDER sort slot. The directory is resolved from the facet's public
 * root URL before the super constructor runs. Both the facet paths and the resolved directory are
 * asserted non-null, so this node must only be built for modules whose Rails paths are configured
 * and whose public directory exists.
 */
public class PublicFolderNode extends FolderNode {

    private static final String PUBLIC_FOLDER_NAME = RBundle.message("rails.project.module.view.nodes.public.presentable");

    public PublicFolderNode(@NotNull Module module, ViewSettings viewSettings) {
        super(module, getPublicRootDir(module), viewSettings);
    }

    @NotNull
    @Override
    public RailsNodeDescriptor.SortInfo getSortInformation() {
        return RailsNodeDescriptor.SortInfo.PUBLIC_FOLDER;
    }

    @NotNull
    @Override
    protected String getNamePrefix() {
        return "Public";
    }

    @Override
    protected void updateImpl(@NotNull PresentationData data) {
        // super.updateImpl is not called, so the fixed label and icon fully replace the inherited
        // folder presentation.
        data.setPresentableText(PUBLIC_FOLDER_NAME);
        data.setIcon(RailsIcons.RAILS_PUBLIC_FOLDER_CLOSED);
    }

    /**
     * Asserts the lookup result instead of returning null, so a missing public directory fails at
     * construction when assertions are enabled.
     */
    private static VirtualFile getPublicRootDir(Module module) {
        String url = getPublicRootDirUrl(module);
        VirtualFile modelsRootDir = VirtualFileManager.getInstance().findFileByUrl(url);
        assert modelsRootDir != null;
        return modelsRootDir;
    }

    private static String getPublicRootDirUrl(Module module) {
        StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
        assert paths != null;
        return paths.getPublicRootURL();
    }

}
