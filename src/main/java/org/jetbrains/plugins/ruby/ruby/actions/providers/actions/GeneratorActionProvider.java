/*
 * Supplies Rails generator commands to Run Anything. getValues picks a module and returns its
 * cached generator actions when it has Rails support, ordered by how well a name segment matches
 * the typed arguments. getCommand turns a choice into a rails g command. getMatcher and the
 * comparator both strip a leading rails g or rails generate from the pattern before matching.
 */
package org.jetbrains.plugins.ruby.ruby.actions.providers.actions;

import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.runAnything.RunAnythingUtil;
import com.intellij.ide.actions.runAnything.activity.RunAnythingAnActionProvider;
import com.intellij.ide.actions.runAnything.groups.RunAnythingGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.Matcher;

import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

public class GeneratorActionProvider extends RunAnythingAnActionProvider<SimpleGeneratorAction> {
    /**
     * Separates segments of a namespaced generator name for the comparator's prefix search.
     */
    private static final String COMMAND_DELIMITER = ":";

    @Override
    public @NotNull Collection<SimpleGeneratorAction> getValues(@NotNull DataContext dataContext, @NotNull String pattern) {
        // Falls back to the project's first module when the data context has none; a project with
        // no modules yields null and an empty result.
        Module module = Optional.ofNullable(RubyActionCompletionProvider.fetchModule(dataContext))
                .orElseGet(() -> ArrayUtil.getFirstElement(ModuleManager.getInstance(RunAnythingUtil.fetchProject(dataContext)).getModules()));

        if (module == null || !RailsFacetUtil.hasRailsSupport(module)) {
            return ContainerUtil.emptyList();
        }
        GeneratorsModuleCache generatorsModuleCache = GeneratorsModuleCache.getInstance(module);
        return ContainerUtil.sorted(generatorsModuleCache.getGeneratorActions(), getCompletionComparator(pattern));
    }

    @Override
    public @NotNull String getCommand(@NotNull SimpleGeneratorAction value) {
        return getHelpCommand() + " " + value.getGeneratorName();
    }

    @Override
    public @NotNull String getCompletionGroupTitle() {
        return RBundle.message("run.anything.rails.generators.group.title");
    }

    @Override
    public @NotNull String getHelpCommandPlaceholder() {
        return RBundle.message("run.anything.rails.generators.command.placeholder");
    }

    @Override
    public @NotNull String getHelpCommand() {
        return "rails g";
    }

    @Override
    public Icon getHelpIcon() {
        return AllIcons.FileTypes.Config;
    }

    @Override
    public @Nullable String getHelpGroupTitle() {
        return RBundle.message("run.anything.ruby.help.group.title");
    }

    @Override
    public @Nullable Matcher getMatcher(@NotNull DataContext dataContext, @NotNull String pattern) {
        // Patterns not beginning with rails g get no matcher from this provider.
        if (!pattern.startsWith(getHelpCommand())) {
            return null;
        }
        // Strips the longest prefix shared with rails generate: rails g model shares rails g (7
        // chars) and gives model, rails generate model also gives model, and rails gen gives an
        // empty string.
        String commandArguments = pattern.substring(StringUtil.commonPrefixLength(pattern, "rails generate")).trim();
        return RunAnythingGroup.RUN_ANYTHING_MATCHER_BUILDER.fun(commandArguments).build();
    }

    private @NotNull Comparator<SimpleGeneratorAction> getCompletionComparator(@NotNull String pattern) {
        // Without the rails g prefix the whole pattern serves as the arguments.
        String commandArguments = pattern.startsWith(getHelpCommand())
                ? pattern.substring(StringUtil.commonPrefixLength(pattern, "rails generate")).trim()
                : pattern;

        Comparator<SimpleGeneratorAction> comparator = Comparator.comparingInt((SimpleGeneratorAction act) -> {
            // Rank is the index of the first colon-separated segment of the generator name that
            // starts with the arguments; for arguments mod, a name model ranks 0 and a:model ranks
            // 1. Non-matching names rank last at Integer.MAX_VALUE, ties sort by name, and empty
            // arguments match segment 0 everywhere, leaving plain name order.
            int indexFound = ArrayUtil.indexOf(act.getGeneratorName().split(COMMAND_DELIMITER), commandArguments, String::startsWith);
            return indexFound >= 0 ? indexFound : Integer.MAX_VALUE;
        }).thenComparing(SimpleGeneratorAction::getGeneratorName);
        return comparator;
    }
}
