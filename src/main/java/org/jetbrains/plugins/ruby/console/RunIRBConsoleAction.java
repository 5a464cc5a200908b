/*
 * Defines an action that starts an IRB console for the module found in the event's data context.
 * update shows the action whenever a module exists. It enables the action only when the module's
 * Ruby SDK has an IRB executable, and outside RubyMine it also hides the action when disabled.
 * doActionPerformed resolves the same module, SDK and executable again. It then builds an IRB run
 * configuration that uses the simple prompt, fills in a working directory if none is set,
 * registers the configuration as temporary and executes it, all inside one read action.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.config.IrbRunConfiguration;
import org.jetbrains.plugins.ruby.console.config.IrbRunConfigurationFactory;
import org.jetbrains.plugins.ruby.console.config.IrbRunConfigurationType;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.actions.RubyScriptAction;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RunIRBConsoleAction extends RubyScriptAction implements DumbAware {
    /**
     * These are the IRB arguments that select the simple prompt. The list is immutable, so it is
     * copied into a mutable list before use.
     */
    public static final List<String> SIMPLE_PROMPT = ContainerUtil.immutableList("--prompt", "simple");

    public RunIRBConsoleAction() {
        getTemplatePresentation().setIcon(RubyIcons.Ruby.Configuration.Ruby_script);
    }

    public void update(final @NotNull AnActionEvent e) {
        final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
        // In RubyMine the action stays visible but disabled when the SDK or IRB executable is
        // missing.
        e.getPresentation().setVisible(module != null);
        final Sdk sdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;
        final boolean enabled = sdk != null && IrbUtil.getIRBExecutable(sdk) != null;
        e.getPresentation().setEnabled(enabled);
        // Outside RubyMine, visibility follows the enabled state, so an unusable action is hidden.
        if (!PlatformUtils.isRubyMine()) {
            e.getPresentation().setVisible(enabled);
        }
    }

    protected void doActionPerformed(@NotNull final AnActionEvent e) {
        final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
        // The asserts rely on update having enabled the action only when module, SDK and
        // executable all exist. They run only when assertions are enabled.
        assert module != null : "Module cannot be null here";

        final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        assert sdk != null : "sdk is null";

        final String executable = IrbUtil.getIRBExecutable(sdk);
        assert executable != null : "irb executable not found";

        // This mutable copy starts as ["--prompt", "simple"] and is turned into the argument array
        // below.
        final ArrayList<String> commands = new ArrayList<String>(SIMPLE_PROMPT);

        // Creating, configuring, registering and executing the configuration all happen inside
        // this single read action.
        ApplicationManager.getApplication().runReadAction(() -> {
            final IrbRunConfigurationFactory factory = IrbRunConfigurationType.getInstance().getFactory();
            final RunnerAndConfigurationSettings settings = factory.createConfigurationSettings(
                    module,
                    getDefaultIrbConfigurationName(module),
                    executable,
                    ArrayUtilRt.toStringArray(commands),
                    false
            );

            // This cast expects the IRB factory to create settings that hold an
            // IrbRunConfiguration.
            final IrbRunConfiguration runConfiguration = (IrbRunConfiguration) settings.getConfiguration();
            // The working directory is filled in before the settings are registered and executed,
            // so the run uses it.
            determineAndSetWorkDirectory(module, runConfiguration);

            final RunManager runManager = RunManager.getInstance(module.getProject());
            // The settings are registered as a temporary configuration instead of a permanent one.
            runManager.setTemporaryConfiguration(settings);

            RunConfigurationUtil.executeConfiguration(runManager, settings, null);
        });
    }

    /**
     * A working directory that is not blank is kept. Only an empty or whitespace-only value is
     * replaced. If no directory can be suggested, the value stays blank.
     */
    private static void determineAndSetWorkDirectory(@NotNull final Module module, @NotNull final IrbRunConfiguration runConfiguration) {
        if (!(StringUtil.isEmptyOrSpaces(runConfiguration.getWorkingDirectory()))) {
            return;
        }

        final VirtualFile moduleRoot = getSuggestedWorkDirectory(module);
        if (moduleRoot != null) {
            runConfiguration.setWorkingDirectory(FileUtil.toSystemDependentName(moduleRoot.getPath()));
        }
    }

    @Nullable
    private static VirtualFile getSuggestedWorkDirectory(@Nullable Module module) {
        if (module == null) {
            return null;
        }

        // A Rails application root takes precedence over the module's content roots.
        final RailsApp railsApp = RailsApp.fromModule(module);
        if (railsApp != null) {
            return railsApp.getRailsApplicationRoot();
        }

        // Otherwise the module's first content root is used.
        return RModuleUtil.getInstance().getFirstContentRoot(module);
    }

    private static String getDefaultIrbConfigurationName(@NotNull final Module module) {
        // The name comes from the "irb.console" bundle message, with the module name as its
        // argument.
        return RBundle.message("irb.console", module.getName());
    }
}
