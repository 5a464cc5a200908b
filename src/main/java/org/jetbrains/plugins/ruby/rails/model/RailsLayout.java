/*
 * Builds a layout model for a file that passes the layout-file naming check and lies strictly
 * under the Rails app's layouts root, and returns null in every other case. The PsiFile overload
 * resolves the virtual file and module, then delegates to the VirtualFile overload. The controller
 * is looked up once, from the layout's folder URL and file name, and stored; it also serves as the
 * view owner. A layout is never a partial and has no method.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class RailsLayout extends RailsFileItem implements RailsLayoutOrView {
    @Nullable
    private final RailsController myController;

    /**
     * The controller may be null, so a layout with no matching controller is still a valid model.
     */
    protected RailsLayout(@NotNull VirtualFile layoutFile, Module module, @Nullable RailsController controller) {
        super(layoutFile, module);
        myController = controller;
    }

    @Nullable
    public static RailsLayout fromFile(final PsiFile file) {
        final VirtualFile vFile = RubyPsiUtil.getVirtualFileFromElement(file);
        // A PSI element with no virtual file yields null before any module or app lookup.
        return vFile == null ? null : fromFile(vFile, ModuleUtilCore.findModuleForPsiElement(file));
    }

    @Nullable
    public static RailsLayout fromFile(final VirtualFile layoutFile, Module module) {
        RailsApp app = RailsApp.fromModule(module);
        if (app == null) {
            return null;
        }
        if (!ViewsConventions.isLayoutFile(layoutFile)) {
            return null;
        }
        final VirtualFile layoutsRoot = app.getLayoutsRoot();
        // The strict ancestor check excludes the layouts root itself, and a missing layouts root
        // rejects every file.
        if (layoutsRoot != null && VfsUtilCore.isAncestor(layoutsRoot, layoutFile, true)) {
            // The parent is non-null here because the file lies strictly below the root, and a
            // null controller still produces a layout.
            final RailsController controller = RailsController.fromLayout(module, layoutFile.getParent().getUrl(), layoutFile.getName());
            return new RailsLayout(layoutFile, module, controller);
        }
        return null;
    }

    @Override
    @Nullable
    public RailsController getController() {
        return myController;
    }

    @Override
    public boolean isPartial() {
        return false;
    }

    @Override
    @Nullable
    public RailsViewOwner getViewOwner() {
        return getController();
    }

    @Override
    @Nullable
    public RMethod getMethod() {
        return null;
    }
}
