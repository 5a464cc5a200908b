/*
 * Widens action lookup from a controller to the containers that
 * RubyOverrideImplementUtil.getOverridingElements returns for it. Each container goes through the
 * parent's view-aware resolution and completion.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class ActionWithChildrenRefParam extends ActionMethodRefParam {
    public ActionWithChildrenRefParam(@Nullable ParamDependency classDependency) {
        super(classDependency);
    }

    @Nullable
    protected Symbol resolveReferenceInContainer(@NotNull String name, @Nullable RContainer container) {
        Symbol ref = super.resolveReferenceInContainer(name, container);
        if (ref != null) {
            return ref;
        }
        // The container itself is tried first, then each returned container in order; the first
        // match wins, and every attempt includes the parent's view fallback.
        for (RContainer clazz : RubyOverrideImplementUtil.getOverridingElements(container)) {
            ref = super.resolveReferenceInContainer(name, clazz);
            if (ref != null) {
                return ref;
            }
        }
        return null;
    }

    protected boolean processVariantsFromClass(RubyCallArgumentContext context,
                                               RContainer container,
                                               @NotNull Consumer<LookupElement> elementConsumer) {
        if (!super.processVariantsFromClass(context, container, elementConsumer)) {
            return false;
        }

        // The results of these extra passes are ignored, so a pass that returns false neither
        // stops the loop nor changes the true result.
        for (RContainer clazz : RubyOverrideImplementUtil.getOverridingElements(container)) {
            super.processVariantsFromClass(context, clazz, elementConsumer);
        }
        return true;
    }
}
