/*
 * Feeds Run Anything with Bundler commands: the candidates are the AbstractBundlerAction children
 * of the BUNDLER_ACTIONS group, each turned into a command line prefixed with bundle.
 */
package org.jetbrains.plugins.ruby.ruby.actions.providers.actions;

import com.intellij.ide.actions.runAnything.activity.RunAnythingAnActionProvider;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.bundler.actions.AbstractBundlerAction;

public class BundlerActionProvider extends RunAnythingAnActionProvider<AnAction> implements RubyActionCompletionProvider {

    @Override
    public @NotNull Collection<AnAction> getValues(@NotNull DataContext dataContext, @NotNull String pattern) {
        // The pattern is not used here; the whole filtered list is returned, and children of other
        // action types are left out. The registered action must be a DefaultActionGroup for the
        // cast to succeed.
        return Stream.of(((DefaultActionGroup)ActionManager.getInstance().getAction("BUNDLER_ACTIONS")).getChildren(null)).filter(action -> action instanceof AbstractBundlerAction).collect(Collectors.toList());
    }

    @Override
    public @NotNull String getCommand(@NotNull AnAction value) {
        // For an action whose presentation text is install, the command is bundle install.
        return getHelpCommand() + " " + value.getTemplatePresentation().getText();
    }

    @Override
    public @Nullable String getHelpGroupTitle() {
        return RBundle.message("run.anything.ruby.help.group.title");
    }

    @Override
    public @NotNull String getCompletionGroupTitle() {
        return RBundle.message("run.anything.bundler.title");
    }

    @Override
    public @NotNull String getHelpCommand() {
        return "bundle";
    }

    @Override
    public @NotNull String getHelpCommandPlaceholder() {
        return RBundle.message("run.anything.bundler.help.placeholder");
    }
}
