/*
 * Asks a module's Rails application for its default locale by running `rails runner "puts
 * I18n.default_locale"` in a background task, and hands the answer to a caller-supplied consumer.
 * The public entry point looks up the module's Ruby SDK and schedules the task. The private
 * overload resolves the application root as the working directory, runs the script and reads the
 * first line of standard output. Any failure along the way becomes null, and in that case the
 * consumer is simply not called, so callers get either one locale string or nothing.
 */
package org.jetbrains.plugins.ruby.i18n.actions.intention;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

final class RailsI18nConfigAdapter {
    private static final Logger LOG = Logger.getInstance(RailsI18nConfigAdapter.class);

    /**
     * Returns without scheduling anything when the module has no Ruby SDK, so the consumer is
     * never invoked in that case.
     */
    public static void queryDefaultLocale(final @NotNull Module module, final @NotNull Consumer<? super String> defaultLocaleConsumer) {
        Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        if (sdk == null) return;

        Project project = module.getProject();
        Task task = new Task.Backgroundable(project, RBundle.message("ruby.intentions.i18n.rails.config.adapter.title")) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                // Runs inside the background task, so the consumer is called from there rather
                // than from the calling thread.
                String defaultLocale = queryDefaultLocale(sdk, module);
                if (defaultLocale == null) return;
                defaultLocaleConsumer.consume(defaultLocale);
            }
        };
        ProgressManager.getInstance().run(task);
    }

    private static @Nullable VirtualFile getRailsApplicationRoot(final @NotNull Module module) {
        RailsApp railsApp = RailsApp.fromModule(module);
        if (railsApp == null) return null;
        return railsApp.getRailsApplicationRoot();
    }

    /**
     * Every failure path returns null: a module that is not a Rails app, a missing process output,
     * an unsuccessful run, empty stdout, or an ExecutionException.
     */
    private static @Nullable String queryDefaultLocale(final @NotNull Sdk sdk, final @NotNull Module module) {
        try {
            VirtualFile workingDir = getRailsApplicationRoot(module);
            if (workingDir == null) {
                LOG.warn("Cannot query for default locale from non-Rails module");
                return null;
            }
            // Runs the rails executable with the application root as its working directory, so
            // `runner` boots that application and prints its configured default locale.
            ProcessOutput output = RubyGemExecutionContext.create(sdk, "rails")
                                                          .withModule(module)
                                                          .withArguments("runner",
                                                                         "puts I18n.default_locale")
                                                          .withWorkingDir(workingDir)
                                                          .executeScript();
            if (output == null) {
                LOG.warn("Error querying for default locale from Rails");
                return null;
            }

            // A run that does not pass checkSuccess yields null instead of parsing whatever it
            // printed.
            if (!output.checkSuccess(LOG)) {
                return null;
            }

            List<String> lines = output.getStdoutLines();
            if (lines.isEmpty()) {
                return null;
            }

            // Only the first stdout line is used, and it is trimmed, so an output line of "  de "
            // yields "de".
            return lines.get(0).trim();
        } catch (ExecutionException e) {
            // Launch failures are logged at error level, unlike the warnings above, and still
            // return null.
            LOG.error(e);
            return null;
        }
    }
}
