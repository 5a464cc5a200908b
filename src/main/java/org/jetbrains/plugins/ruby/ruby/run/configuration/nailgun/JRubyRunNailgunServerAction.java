/*
 * Adds an IDE action that starts a JRuby Nailgun server for the selected module's Ruby SDK. Both
 * update and actionPerformed resolve the SDK and module through getSdkAndModule. actionPerformed
 * then asks the options dialog for a port and an optional classpath, keeps the classpath on the
 * project and the port on the module, and runs an anonymous run profile whose state builds the
 * interpreter command line with createCommandLine. Failures while launching are shown as an error
 * notification rather than thrown.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.util.PlatformUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunEnvironmentProvider;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public class JRubyRunNailgunServerAction extends DumbAwareAction {
  /**
   * Port of the started server, stored on the module in a Ref only after the dialog was confirmed.
   */
  public static final Key<Ref<Integer>> NAILGUN_PORT = Key.create("nailgun.port");
  /**
   * Classpath last returned by the dialog, kept on the project so the next dialog opens with it in
   * the classpath field.
   */
  public static final Key<String> NAILGUN_CLASSPATH = Key.create("nailgun.classpath");

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    final Pair<Sdk, Module> p = getSdkAndModule(e.getDataContext());
    Sdk sdk = p.getFirst();
    // The action is offered only when a module is found and its resolved SDK is a JRuby SDK, so a
    // project SDK of another kind also hides it.
    e.getPresentation().setEnabledAndVisible(p.getSecond() != null && sdk != null && JRubySdkUtil.isJRubySDK(sdk));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Project project = e.getProject();
    final Pair<Sdk, Module> p = getSdkAndModule(e.getDataContext());
    final Sdk sdk = p.getFirst();
    final Module module = p.getSecond();
    // These asserts lean on update having hidden the action when no module could be found.
    assert project != null;
    assert module != null;

    // The SDK kind is not checked again here; only a missing SDK is reported.
    if (sdk == null) {
      showNailgunMessage(
              NotificationType.ERROR,
              RBundle.message("sdk.error.jruby.jdk.type.incorrect", RBundle.message("nailgun.server"))
      );
      return;
    }

    final Pair<Integer, String> pair = NailgunServerOptionsDialog.showDialog(project);
    final int port = pair.getFirst();
    final String classPath = pair.getSecond();
    // This runs before the cancel check, so a cancelled dialog also resets the remembered
    // classpath to null.
    project.putUserData(NAILGUN_CLASSPATH, classPath);

    // -1 is the value showDialog returns for any exit other than OK.
    if (port == -1) {
      return; // dialog cancelled
    }

    module.putUserData(NAILGUN_PORT, new Ref<Integer>(port));

    ModuleRunProfile profile = new ModuleRunProfile() {
      @Nullable
      @Override
      public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
        // The command line is built only when the executor asks for the state, that is, during
        // buildAndExecute below.
        final GeneralCommandLine cmdLine = createCommandLine(module, sdk, port, classPath);
        return new CommandLineState(env) {
          @NotNull
          @Override
          protected ProcessHandler startProcess() throws ExecutionException {
            ColoredProcessHandler handler = new ColoredProcessHandler(cmdLine);
            // Attaching the listener makes the console report the server's exit code when the
            // process ends.
            ProcessTerminatedListener.attach(handler);
            return handler;
          }
        };
      }

      @Nullable
      @Override
      public Icon getIcon() {
        return null;
      }

      @NotNull
      @Override
      public String getName() {
        return RBundle.message("nailgun.server.name");
      }
    };

    // Any exception, including an ExecutionException from getState or startProcess, ends in the
    // same generic error notification, and its details are dropped.
    try {
      ExecutionEnvironmentBuilder.create(project,
                                         DefaultRunExecutor.getRunExecutorInstance(),
                                         profile).buildAndExecute();
    } catch (Exception ex) {
      showNailgunMessage(
              NotificationType.ERROR,
              RBundle.message("nailgun.server.fail")
      );
    }
  }

  @NotNull
  static Pair<Sdk, Module> getSdkAndModule(DataContext dataContext) {
    // A missing project falls back to the default project so that getSdk always has a root manager
    // to ask; the module may still be null.
    final RModuleUtil moduleUtil = RModuleUtil.getInstance();
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    Module module = moduleUtil.getModule(dataContext);
    if (project == null) {
      project = ProjectManager.getInstance().getDefaultProject();
    }

    return Pair.create(getSdk(project, module), module);
  }

  @Nullable
  static Sdk getSdk(Project project, Module module) {
    // The module's Ruby SDK wins, and the project SDK is used only when the module has none.
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) {
      sdk = Objects.requireNonNull(ProjectRootManager.getInstance(project),
              "Unable to get root manager for " + project).getProjectSdk();
    }
    return sdk;
  }

  private static GeneralCommandLine createCommandLine(Module module, Sdk sdk, int port, @Nullable String cp) {
    // For port 3000 the command is the interpreter followed by "--ng-server 3000"; for 2113 it is
    // only the interpreter and "--ng-server".
    final String interpreterPath = RubySdkAdditionalData.getInterpreterPathFor(sdk);
    final List<String> parameters = new ArrayList<String>();
    parameters.add(interpreterPath);
    parameters.add("--ng-server");
    // the default port is implied and need not be passed
    if (port != 2113) {
      parameters.add(String.valueOf(port));
    }

    final GeneralCommandLine nailgunServerCmd = new GeneralCommandLine(parameters);
    final Map<String, String> environment = nailgunServerCmd.getEnvironment();
    final RubyRunner runner = RunnerUtil.getRunner(sdk, module);
    // The parent environment is copied first so the classpath and RVM changes below can override
    // its entries.
    environment.putAll(runner.getParentEnv());

    addClassPathEnv(module, sdk, cp, environment);
    // For RVM interpreters, patchEnvForRVM is handed the command's environment together with the
    // runner's default mappings.
    if (RVMSupportUtil.isRVMInterpreter(sdk)) {
      final Map<String, String> rvmEnvironment = new HashMap<String, String>();
      RVMSupportUtil.patchEnvForRVM(environment, rvmEnvironment, sdk, runner.addDefaultMappings(null));
    }
    return nailgunServerCmd;
  }

  private static void addClassPathEnv(Module module, Sdk sdk, String cp, Map<String, String> environment) {
    // A null classpath means the field was hidden or there was no UI, so the run environment
    // provider fills the environment instead. An empty string adds nothing, and any other value
    // replaces an inherited CLASSPATH.
    if (cp == null) {
      RunEnvironmentProvider.processRunConfig(sdk, module, environment);
    } else if (!cp.isEmpty()) {
      environment.put("CLASSPATH", cp);
    }
  }

  private static void showNailgunMessage(NotificationType type, @NotNull String message) {
    // The server name serves as both the notification group and its title.
    Notifications.Bus.notify(new Notification(
            RBundle.message("nailgun.server.name"),
            RBundle.message("nailgun.server.name"),
            message,
            type
    ));
  }

  /**
   * Modal dialog asking for the server port and, only when showCp is true, a classpath.
   */
  private static class NailgunServerOptionsDialog extends DialogWrapper {
    private final boolean showClassPathField;
    private final JRubyNailgunSettingsPanel nailgunPanel;

    protected NailgunServerOptionsDialog(@Nullable Project project, boolean showCp) {
      super(project);
      showClassPathField = showCp;
      setTitle(RBundle.message("nailgun.server.settings"));

      // The classpath field starts from the value remembered on the project, or from an empty
      // string when there is no project.
      nailgunPanel = new JRubyNailgunSettingsPanel(showCp, project != null ? project.getUserData(NAILGUN_CLASSPATH) : "") {
        @Override
        protected void validate(String port, String classPath) {
          boolean isOk;

          try {
            // OK is enabled only for a port that parses as a positive integer, so "0", "-5" or
            // "abc" disable it.
            isOk = Integer.parseInt(port) > 0;
          } catch (NumberFormatException e) {
            isOk = false;
          }

          NailgunServerOptionsDialog.this.setOKActionEnabled(isOk);
        }
      };
      init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      return nailgunPanel.getMainPanel();
    }

    public int getPort() {
      return Integer.parseInt(nailgunPanel.getPort());
    }

    public String getClassPath() {
      // Returns null when the field is hidden, which sends addClassPathEnv to its
      // run-configuration fallback.
      return showClassPathField ? nailgunPanel.getClassPath() : null;
    }

    @NotNull
    public static Pair<Integer, String> showDialog(@NotNull Project project) {
      final Application application = ApplicationManager.getApplication();

      // In unit tests and headless runs no UI is shown, and the default port with a null classpath
      // is returned.
      if (application.isUnitTestMode() || application.isHeadlessEnvironment()) {
        return new Pair<Integer, String>(2113, null);
      }

      // The classpath field is shown only in RubyMine.
      final NailgunServerOptionsDialog dialog = new NailgunServerOptionsDialog(project, PlatformUtils.isRubyMine());

      dialog.show();
      return dialog.getExitCode() == DialogWrapper.OK_EXIT_CODE
              ? new Pair<Integer, String>(dialog.getPort(), dialog.getClassPath())
              : new Pair<Integer, String>(-1, null);
    }
  }
}
