/*
 * Abstract base for class-backed items that own views, such as the controllers that views and
 * partials return from getViewOwner; subclasses report whether they are abstract and where their
 * views folder is.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public abstract class RailsViewOwner extends RailsClassItem {
    protected RailsViewOwner(@NotNull Module module, @NotNull RClass aClass) {
        super(module, aClass);
    }

    public abstract boolean isAbstract();

    @Nullable
    public abstract VirtualFile getViewsFolder();
}
