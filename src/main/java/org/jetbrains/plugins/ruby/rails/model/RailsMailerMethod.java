/*
 * Models a public instance method of a mailer class and finds its templates. fromMethod rejects
 * singleton and non-public methods and requires the method's container to be a class that
 * RailsMailer.fromClass accepts. getTemplates lists the mailer's templates folder and keeps each
 * child whose view name, derived from its file name, equals the method name.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RailsMailerMethod extends RailsItem {
    private final RailsMailer myMailer;
    private final RMethod myMethod;

    /**
     * The constructor does no checks and calls mailer.getModule() at once, so the mailer must be
     * non-null.
     */
    RailsMailerMethod(RailsMailer mailer, RMethod method) {
        super(mailer.getModule());
        myMailer = mailer;
        myMethod = method;
    }

    @Nullable
    public static RailsMailerMethod fromMethod(@NotNull final RMethod method) {
        if (!validateMethod(method)) {
            return null;
        }
        final RContainer container = method.getParentContainer();
        // Methods whose container is not a class, such as methods in modules, are rejected.
        if (!(container instanceof RClass)) return null;
        final RailsMailer controller = RailsMailer.fromClass((RClass) container);
        // Null means the enclosing class is not a mailer.
        return controller != null ? new RailsMailerMethod(controller, method) : null;
    }

    private static boolean validateMethod(RMethod method) {
        return !(method instanceof RSingletonMethod) && method.getVisibility() == Visibility.PUBLIC;
    }

    public List<RailsMailerTemplate> getTemplates() {
        final VirtualFile templatesFolder = myMailer.getTemplatesFolder();
        List<RailsMailerTemplate> result = new ArrayList<RailsMailerTemplate>();
        // A missing templates folder gives an empty list, not null.
        if (templatesFolder != null) {
            for (VirtualFile child : templatesFolder.getChildren()) {
                final String name = ViewsConventions.getViewOrLayoutNameByFileName(child.getName());
                // The comparison is exact and case-sensitive, and every matching child is added,
                // so one method can have several templates.
                if (name.equals(getName())) {
                    result.add(new RailsMailerTemplate(child, getModule()));
                }
            }
        }
        return result;
    }

    public String getName() {
        return myMethod.getName();
    }
}
