/*
 * A project-and-libraries search scope that, under a Ruby SDK, narrows the SDK's gems root to the
 * lib directories of its gems. The constructor finds these roots once, and contains consults them
 * before falling back to the inherited check.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.ProjectAndLibrariesScope;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RubyProjectAndLibrariesScope extends ProjectAndLibrariesScope {
    private VirtualFile myGemRoot;
    private List<VirtualFile> myGemLibRoots;

    public RubyProjectAndLibrariesScope(Project project) {
        super(project);

        final Sdk sdk = ProjectRootManager.getInstance(project).getProjectSdk();
        if (sdk != null && sdk.getSdkType() instanceof RubySdkType) {
            final VirtualFile[] roots =  RubySdkUtil.getSdkRoots(sdk);

            // If several SDK roots are gem roots, the last one overwrites both fields.
            for (VirtualFile root : roots) {
                if (GemUtil.isGemsRootUrl(root.getUrl())) {
                    myGemRoot = root;
                    myGemLibRoots = GemUtil.getAllGemsLibUrls(root);
                }
            }
        }
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
        // myGemLibRoots is assigned together with myGemRoot, so it is non-null whenever this
        // branch runs.
        if (myGemRoot != null) {
            // A file under the gems root is in scope only if it lies under some gem lib root, so a
            // file in a gem outside its lib directory is excluded. Files outside the gems root
            // follow the inherited rule.
            if (VfsUtilCore.isAncestor(myGemRoot, file, false)) {
                for (VirtualFile gemLibRoot : myGemLibRoots) {
                    if (VfsUtilCore.isAncestor(gemLibRoot, file, false)) {
                        return true;
                    }
                }
                
                return false;
            }
        }

        return super.contains(file);
    }
}
