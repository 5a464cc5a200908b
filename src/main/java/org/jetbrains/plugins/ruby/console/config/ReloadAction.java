/*
 * Console action that sends the Rails console reload command to a running process through its
 * ProcessBackedConsoleExecuteActionHandler. It is disabled once that process has terminated, and
 * registerAt binds the shortcuts the active keymap gives the reload action id onto a chosen
 * component.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.console.ProcessBackedConsoleExecuteActionHandler;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.keymap.KeymapUtil;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public final class ReloadAction extends AnAction {
    /**
     * The trailing newline makes the handler treat the command as a complete entered line.
     */
    public static final String RAILS_CONSOLE_RELOAD_CMD = "reload!" + "\n";
    /**
     * Read once when the class is initialized, so later changes to the keymap do not reach this
     * set.
     */
    private static final ShortcutSet RELOAD_SHORTCUTS_SET =
            KeymapUtil.getActiveKeymapShortcuts("org.jetbrains.plugins.ruby.rails.console.ReloadSources");

    @NotNull private final ProcessBackedConsoleExecuteActionHandler myActionHandler;

    public ReloadAction(@NotNull final ProcessBackedConsoleExecuteActionHandler actionHandler) {
        super(RBundle.message("rails.console.actions.reload"), RBundle.message("rails.console.actions.reload.description"),
                AllIcons.Actions.Refresh);

        myActionHandler = actionHandler;
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        final Presentation presentation = e.getPresentation();
        // Checked on each update, so the action greys out as soon as the console process ends.
        presentation.setEnabled(!myActionHandler.isProcessTerminated());
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
        myActionHandler.processLine(RAILS_CONSOLE_RELOAD_CMD);
    }

    public void registerAt(@NotNull final JComponent component) {
        registerCustomShortcutSet(RELOAD_SHORTCUTS_SET, component);
    }
}
