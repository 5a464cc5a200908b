/*
 * Recognizes controller classes that live in the application's gems rather than in the app, and
 * wraps them as controllers of the app's module. A class qualifies only when its name maps to a
 * controller name under the naming conventions. Its file path must also match its qualified name
 * under some gem's app/controllers folder.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class RailsExternalController extends RailsController {
    @NotNull
    @Override
    public List<RailsView> getAllViews() {
        return super.getAllViews();
    }

    private RailsExternalController(@NotNull Module module, @NotNull RClass aClass) {
        super(module, aClass);
    }

    @Nullable
    public static RailsController fromExternalClass(@Nullable RClass rClass, @Nullable RailsApp railsApp) {
        if (rClass == null) return null;
        if (railsApp == null) return null;
        if (isControllerClass(railsApp, rClass)) {
            return new RailsExternalController(railsApp.getModule(), rClass);
        } else {
            return null;
        }
    }

    private static boolean isControllerClass(@NotNull RailsApp app, @NotNull RClass rClass) {
        String name = rClass.getName();

        String controllerName = ControllersConventions.getControllerNameByClassName(name);
        // A null controller name means the class name does not follow controller naming, so no gem
        // is scanned.
        if (controllerName == null) {
            return false;
        }

        Collection<GemInfo> gems = GemManager.getAllGems(app.getModule());
        // Stops at the first matching gem; a gem with no controllers folder gives a null root,
        // which the path check rejects.
        for (GemInfo gemInfo : gems) {
            if (checkPathEndsWithQualifiedName(rClass, getGemControllersFolder(gemInfo))) return true;
        }

        return false;
    }

    @Nullable
    public static VirtualFile getGemControllersFolder(GemInfo gemInfo) {
        VirtualFile file = gemInfo.getFile();

        // Appends app/controllers to the gem directory's URL; null when the gem has no file or the
        // folder cannot be found.
        return (file != null)
                ? VirtualFileManager.getInstance().findFileByUrl(file.getUrl() + '/' + "app/controllers")
                : null;
    }
}
