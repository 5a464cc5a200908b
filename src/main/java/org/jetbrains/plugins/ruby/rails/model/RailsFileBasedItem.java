/*
 * Base for Rails items backed by a file, with subclasses supplying the virtual and PSI file. It
 * adds a lookup for the item's unit-test class. The lookup mirrors the item's directory, taken
 * relative to a source root, under a tests root. It then searches a test file named after the test
 * name, first at its top level and then inside a single wrapping module.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public abstract class RailsFileBasedItem extends RailsItem {

    protected RailsFileBasedItem(@NotNull Module module) {
        super(module);
    }

    public abstract VirtualFile getFile();
    public abstract PsiFile getPsiFile();

    @Nullable
    protected RClass getTestClass(VirtualFile testsRoot, VirtualFile root, String testName, String className) {
        if (testsRoot != null) {
            VirtualFile file = getFile().getParent();
            String relativePath = VfsUtilCore.getRelativePath(file, root, '/');
            // An empty relative path means the item's folder is the root itself, so the tests root
            // is searched directly.
            VirtualFile dir = relativePath.length() == 0 ? testsRoot : testsRoot.findFileByRelativePath(relativePath);

            if (dir != null) {
                String fileName = testName + "_test.rb";
                VirtualFile controllerFile = dir.findChild(fileName);
                if (controllerFile != null) {
                    RFile rFile = (RFile) PsiManager.getInstance(myModule.getProject()).findFile(controllerFile);
                    if (rFile != null) {
                        RClass controllerClass = RContainerUtil.getClassByName(rFile, className + "Test");
                        if (controllerClass != null) {
                            return controllerClass;
                        }

                        // In case of modules
                        List<RModule> topModules = RContainerUtil.getTopLevelModules(rFile);
                        // Only a file with exactly one top-level module is treated as a namespace
                        // wrapper; with zero or several modules the lookup gives null.
                        if (topModules.size() == 1) {
                            return RContainerUtil.getClassByName(topModules.get(0), className + "Test");
                        }
                    }
                }
            }
        }
        return null;
    }

}
