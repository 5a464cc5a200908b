/*
 * Registers an action under an id only when none is registered yet, and returns whichever action
 * holds that id.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class ActionUtil {
    private static final Object LOCK = new Object();

    public static <T extends AnAction> AnAction registerActionIfNecessary(
        @NotNull String actionId,
        @NotNull Supplier<? extends T> actionProducer
    ) {
        ActionManager actionManager = ActionManager.getInstance();
        // Lookup and registration share one lock, so two concurrent callers of this method cannot
        // both register an action for the same id.
        synchronized (LOCK) {
            AnAction alreadyRegisteredAction = actionManager.getAction(actionId);
            if (alreadyRegisteredAction != null) {
                return alreadyRegisteredAction;
            }

            T newAction = actionProducer.get();
            actionManager.registerAction(actionId, newAction);
            return newAction;
        }
    }
}
