/*
 * Makes sure a Rails application has the debug initializer script for a given server before a
 * debug launch. The entry point finds the module's config/initializers directory. Only when the
 * named script is absent does it ask the user and copy the bundled script there inside a write
 * action. A refusal, a missing directory or a failed copy surfaces as an ExecutionException that
 * stops the launch.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * Setup initializer in Rails application which will set-up debugging in the respective Rails server
 */
public class RailsServerInitializerUtil {

    static void setupDebugInitializer(final AbstractRubyRunConfiguration config, final String runnerId,
                                      final String initializerScript, final String serverName) throws ExecutionException {
        // Only RubyDebugRunner launches need the initializer; any other runner returns at once.
        if (!"RubyDebugRunner".equals(runnerId)) {
            return;
        }

        final Module module = config.getModule();

        final RailsApp app = RailsApp.fromModule(module);
        // The module is expected to be a Rails application; this is only checked when assertions
        // are enabled.
        assert app != null;

        final VirtualFile initializers = app.getInitializersRoot();
        if (null == initializers) {
            throw new ExecutionException("Missing config/initializers directory");
        }

        final VirtualFile debug = initializers.findChild(initializerScript);
        // An existing file with the script's name is left as it is and never overwritten.
        if (null == debug) {
            addDebugInitializer(module, initializers, initializerScript, serverName);
        }
    }

    private static void addDebugInitializer(final Module module, final VirtualFile initializers,
                                            final String initializerScript, final String serverName) throws ExecutionException {
        final String message = RBundle.message("ruby.debugger.rails.initializer", serverName);
        final String title = RBundle.message("gems.debugger.alert.title");
        int result = Messages.showYesNoDialog(module.getProject(), message + "\nDo you want to add it?", title, Messages.getQuestionIcon());

        // Any answer other than 0 aborts the launch, using the dialog's message as the error text.
        if (result != 0) {
            throw new ExecutionException(message);
        }

        // The bundled script is looked up under rb/gems among the plugin's Ruby scripts.
        final String loader = RubyUtil.getScriptFullPath("rb/gems/" + initializerScript);
        assert loader != null;

        final VirtualFile file = LocalFileSystem.getInstance().findFileByPath(loader);
        assert file != null : "Missing " + initializerScript + ". Probably installation is corrupted";

        // The copy runs inside a write action. compute cannot throw IOException, so the exception
        // is returned as the result and rethrown below as an ExecutionException.
        final IOException error = ApplicationManager.getApplication().runWriteAction(new NullableComputable<IOException>() {
            @Override
            public IOException compute() {
                try {
                    VfsUtilCore.copyFile(module, file, initializers);
                } catch (IOException e) {
                    return e;
                }
                return null;
            }
        });

        if (error != null) {
            throw new ExecutionException("Failed to create initializer", error);
        }
    }
}
