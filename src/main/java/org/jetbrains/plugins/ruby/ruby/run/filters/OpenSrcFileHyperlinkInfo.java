/*
 * Resolves the file behind a console hyperlink so that a file inside a compiler output root of a
 * module with Ruby support opens as the matching file under one of that module's source roots. The
 * overridden findCorrespondingFile walks the project's modules, then each module's output roots,
 * then its source roots. The first match wins, and the original file is the fallback.
 */
package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class OpenSrcFileHyperlinkInfo extends OpenIOFileHyperlinkInfo {

    public OpenSrcFileHyperlinkInfo(Project project, @NotNull  File file, int line) {
        // With no column given, the link points to column 0 of the line.
        this(project, file, line, 0);
    }

    public OpenSrcFileHyperlinkInfo(Project project, @NotNull File file, int line, int column) {
        super(project, file, line, column);
    }

    @NotNull
    @Override
    protected VirtualFile findCorrespondingFile(@NotNull VirtualFile originalFile) {
        return findSrcFile(originalFile, getProject());
    }

    protected static VirtualFile findSrcFile(VirtualFile originalFile, Project project) {
        // Modules are tried in the order returned; the first module that yields a non-null result
        // decides the file.
        for (Module module : RModuleUtil.getInstance().getAllModulesWithRubySupport(project)) {
            VirtualFile srcFile = findSrcFile(originalFile, module);
            if (srcFile != null) {
                return srcFile;
            }
        }
        return originalFile;
    }

    // Maps a file under one of the module's compiler output roots back to its source file
    @Nullable
    public static VirtualFile findSrcFile(VirtualFile originalFile, Module module) {
        CompilerModuleExtension extension = CompilerModuleExtension.getInstance(module);
        if (extension != null) {
            for (VirtualFile outputRoot : extension.getOutputRoots(true)) {
                // A non-null path means the file lies inside this output root; for example, a file
                // at out/a/b.rb under root out gives "a/b.rb".
                String relativePathToOutputRoot = VfsUtilCore.getRelativePath(originalFile, outputRoot, '/');
                if (relativePathToOutputRoot != null) {

                    // This returns at the first containing output root even when no source file
                    // matches, since the helper then hands back the original file, which also
                    // stops the project-wide loop.
                    return findCorrespondingSrcFile(originalFile, module, relativePathToOutputRoot);
                }
            }
        }
        // Null is returned when the module has no compiler extension or the file is under none of
        // its output roots, so the caller moves on to the next module.
        return null;
    }

    private static VirtualFile findCorrespondingSrcFile(VirtualFile originalFile, Module module, String relativePathToOutputRoot) {
        for (VirtualFile srcRoot : ModuleRootManager.getInstance(module).getSourceRoots()) {
            VirtualFile srcFile = srcRoot.findFileByRelativePath(relativePathToOutputRoot);
            if (srcFile != null) {
                return srcFile;
            }
        }
        // The original file is returned rather than null, because the file did lie in this
        // module's output.
        return originalFile;
    }


}
