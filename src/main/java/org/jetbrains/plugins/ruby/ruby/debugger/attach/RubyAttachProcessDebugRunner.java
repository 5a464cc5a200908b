/*
 * Attaches the Ruby debugger to a process that is already running on a given host and returns the
 * resulting debug session. launch saves all open documents, then launchDebug builds a command-line
 * state from the project, host, process info and SDK. It drives a session builder through a fixed
 * chain of setters that ends in connectProxy, and build produces the session. The nested builder
 * subclass adds setters that each overwrite inherited builder fields, returning this so they can
 * be chained.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.attach.EnvironmentAwareHost;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.RubyDebugRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.rubyforge.debugcommons.model.RubyDebugTarget;

public class RubyAttachProcessDebugRunner extends RubyDebugRunner {
    private static final Logger LOG = Logger.getInstance(RubyAttachProcessDebugRunner.class);

    @NotNull private final Project myProject;
    @NotNull private final Sdk mySdk;
    @NotNull private final EnvironmentAwareHost myHost;
    @NotNull private final ProcessInfo myInfo;

    public RubyAttachProcessDebugRunner(@NotNull final Project project,
                                        @NotNull final Sdk sdk,
                                        @NotNull final EnvironmentAwareHost host,
                                        @NotNull final ProcessInfo info) {
        myProject = project;
        mySdk = sdk;
        myHost = host;
        myInfo = info;
    }

    public XDebugSession launch() throws ExecutionException {
        // Writes unsaved editor changes to disk before any debugger setup begins.
        FileDocumentManager.getInstance().saveAllDocuments();
        return launchDebug();
    }

    @NotNull
    private String getPidPresentation(@NotNull final ProcessInfo processInfo) {
        // Builds the tab title from the pid and the executable path, falling back to "ruby" when
        // the path is absent; pid 1234 with no known path gives "1234 : ruby".
        return processInfo.getPid() + " : " + processInfo.getExecutableCannonicalPath().orElse("ruby");
    }

    private XDebugSession launchDebug() throws ExecutionException {
        final RubyAttachCommandLineState state = RubyAttachCommandLineState.create(myProject, myHost, myInfo, mySdk);
        ExecutionEnvironment executionEnvironment = state.getEnvironment();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Initializing debugger service");
        }
        // Order matters: setRubyDebugTarget builds the target from myRubyDebuggerProxy, so it must
        // stay after setRubyDebuggerProxy. Frame reading without suspension, source-root and
        // exclude lists, and file filtering are all switched off for attached processes.
        RubyDebugSessionBuilder sessionBuilder =
                new RubyAttachDebugSessionBuilder(state, executionEnvironment)
                        .setSupportsNonSuspendedFramesReading(false)
                        .clearIncludeExcludeDirs()
                        .setEnableFileFilering(false)
                        .showTab(getPidPresentation(myInfo))
                        .setRubyDebuggerProxy()
                        .setAcceptor()
                        .setRubyDebugTarget()
                        .connectProxy();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Debugger service initialized. Starting RubyDebugProcess");
        }
        return sessionBuilder.build();
    }

    /**
     * Builder subclass whose setters write one or two inherited fields directly and return this,
     * so they can sit anywhere in the chain before the calls that read those fields.
     */
    private static class RubyAttachDebugSessionBuilder extends RubyDebugSessionBuilder {
        RubyAttachDebugSessionBuilder(@NotNull final RubyAbstractCommandLineState state,
                                      @NotNull final ExecutionEnvironment environment) throws ExecutionException {
            super(state, environment);
        }

        @NotNull
        public RubyAttachDebugSessionBuilder setSupportsNonSuspendedFramesReading(boolean doesSupport) {
            mySupportsNonSuspendedFramesReading = doesSupport;
            return this;
        }

        @Override
        @NotNull
        public RubyAttachDebugSessionBuilder setRubyDebugTarget() {
            // Creates the target from the proxy, the local host string and the debugger port, so
            // all three fields must already be set when this runs.
            myRubyDebugTarget =
                    new RubyDebugTarget(myRubyDebuggerProxy, myLocalHostString, myDebuggerPort);
            return this;
        }

        @NotNull
        public RubyAttachDebugSessionBuilder clearIncludeExcludeDirs() {
            // Empty immutable lists rather than null, so later code that iterates the roots or
            // excluded directories finds nothing to filter by.
            mySourceRoots = Collections.emptyList();
            myExcludedDirs = Collections.emptyList();

            return this;
        }

        @NotNull
        public RubyAttachDebugSessionBuilder setEnableFileFilering(boolean fileFiltering) {
            myEnableFileFiltering = fileFiltering;
            return this;
        }
    }
}
