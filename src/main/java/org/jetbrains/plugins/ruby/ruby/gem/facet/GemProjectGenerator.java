/*
 * Generates a gem project by running bundler's gem command through GemRunner once the project is
 * initialized, and separately sets up the standard test source roots. generateProjectInner builds
 * the command's arguments from the module name and the holder's flags, getOption turns each flag
 * into a "--name" or "--no-name" switch, and getExeOptionName picks the executables option from
 * the bundler version. Generators are grouped under "Ruby", and GemGeneratorPeer provides the
 * settings UI.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.text.VersionComparatorUtil;

import icons.RubyIcons;

import java.util.StringJoiner;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.application.wizard.GemWizardSettingsHolder;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.wizard.GemGeneratorPeer;
import org.jetbrains.plugins.ruby.wizard.RubyFrameworkProjectGenerator;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSharedSettings;

public class GemProjectGenerator extends RubyFrameworkProjectGenerator<GemWizardSettingsHolder> {
    private static final Logger LOG = Logger.getInstance(GemProjectGenerator.class);
    public static final String RUBY_PROJECT_GENERATOR_GROUP_NAME = "Ruby";

    @Override
    public @NotNull
    @Nls
    String getName() {
        return RBundle.message("gem.project.generator.name");
    }

    @Override
    @Nullable
    public Icon getLogo() {
        return RubyIcons.Ruby.Rubygems;
    }

    @Override
    public void generateProjectInner(@NotNull final Project project, @NotNull final VirtualFile baseDir,
                                     @NotNull final GemWizardSettingsHolder settings,
                                     @NotNull final Module module) {
        // The SDK comes from the module's roots, not from the settings holder; without one,
        // nothing is generated.
        final Sdk sdk = ModuleRootManager.getInstance(module).getSdk();

        if (sdk == null) {
            LOG.error("Cannot detect ruby SDK...");
            return;
        }
        final String projectName = module.getName();
        // For a module "mygem" with executable, MIT licence and no code of conduct or C extension,
        // using a bundler of at least 1.12.0, the string is "mygem --exe --no-coc --no-ext --mit
        // --test=" followed by the test type's option name.
        final StringJoiner options = new StringJoiner(" ")
                .add(projectName)
                .add(getOption(getExeOptionName(module, sdk), settings.isCreateExecutable()))
                .add(getOption("coc", settings.isAddCoc()))
                .add(getOption("ext", settings.isCreateCExt()))
                .add(getOption("mit", settings.isAddMit()))
                .add("--test=" + settings.getTestType().getOptionName());

        // The command runs in baseDir's parent because bundle gem creates its output in a new
        // directory named by its first argument; afterwards baseDir is refreshed recursively in a
        // write action so the IDE sees the new files.
        ApplicationManager.getApplication().runReadAction(() -> {
            StartupManager.getInstance(project)
                    .runWhenProjectIsInitialized(
                            () -> GemRunner.bundle(module, sdk, "gem",
                                    null,
                                    baseDir.getParent(),
                                    () -> ApplicationManager.getApplication().runWriteAction(() -> baseDir.refresh(true, true)),
                                    options.toString(),
                                    false));
        });
        // The test source roots are set up in a separate task, also deferred until the project is
        // initialized.
        StartupManager.getInstance(project)
                .runWhenProjectIsInitialized(() -> ModuleRootModificationUtil.updateModel(
                        module,
                        (model) -> setupStandardTestSourceRoots(baseDir, model)));
    }

    @NotNull
    private static String getOption(@NotNull String option, boolean addCoc) {
        // addCoc is simply the on/off flag for whatever option is passed: true with "ext" gives
        // "--ext", false gives "--no-ext".
        return "--" + (addCoc ? "" : "no-") + option;
    }

    @NotNull
    private static String getExeOptionName(@NotNull Module module, @NotNull Sdk sdk) {
        // If bundler is not found, or its version is below the threshold (for example 1.11.2
        // compares lower than 1.12.0), the method falls back to "bin".
        GemInfo gem = GemSearchUtil.findGem(module, sdk, "bundler");
        // bundler 1.12.0 and later generate executables into "exe"
        if (gem != null && VersionComparatorUtil.compare(gem.getVersion(), "1.12.0") >= 0) {
            return "exe";
        }

        return "bin";
    }

    @Override
    @NotNull
    public String getParentGroupName() {
        return RUBY_PROJECT_GENERATOR_GROUP_NAME;
    }

    @Override
    @NotNull
    protected ProjectGeneratorPeer<GemWizardSettingsHolder> createPeer(@NotNull RubyProjectSharedSettings sharedSettings) {
        // The peer receives the shared settings that the generator passes to createPeer.
        return new GemGeneratorPeer(sharedSettings);
    }
}
