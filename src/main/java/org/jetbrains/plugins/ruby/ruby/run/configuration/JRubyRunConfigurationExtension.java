/*
 * Adds JRuby-specific behaviour to Ruby run configurations: it stores Nailgun server settings with
 * each configuration, offers an editor for them, and rewrites the command line before launch. The
 * extension applies to every configuration but is enabled only when the configuration has a module
 * and a JRuby SDK. At launch, patchCommandLine first exports a Java home on Windows. It then adds
 * jrubyc output directories and makes the script path relative. Last, it hands the command line to
 * the Nailgun helper when the server is enabled. Validation, template setup and process attachment
 * do nothing.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdkType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc.JRubyCompileBeforeRunTask;
import org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc.JRubyCompileBeforeRunTaskProvider;
import org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun.JRubyNailgunConfigurable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun.JRubyNailgunUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.nailgun.NailgunExecSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

public final class JRubyRunConfigurationExtension extends RubyRunConfigurationExtension {
  @NotNull
  @Override
  protected String getSerializationId() {
    return "JRubyRunConfigurationExtension";
  }

  @Override
  protected void readExternal(@NotNull AbstractRubyRunConfiguration runConfiguration, @NotNull Element element)
    throws InvalidDataException {
    // Settings are parsed from the element and stored on the configuration with putTo;
    // writeExternal and patchCommandLine read them back with getFrom.
    final NailgunExecSettings settings = NailgunExecSettings.readExternal(element);
    NailgunExecSettings.putTo(runConfiguration, settings);
  }

  @Override
  protected void writeExternal(@NotNull AbstractRubyRunConfiguration runConfiguration, @NotNull Element element) {
    NailgunExecSettings.getFrom(runConfiguration).writeExternal(element);
  }

  @NotNull
  @Override
  protected <P extends AbstractRubyRunConfiguration<?>> SettingsEditor<P> createEditor(@NotNull P configuration) {
    // Each call builds a fresh editor typed to the configuration's own class, so editors are not
    // shared between configurations.
    return new JRubyNailgunConfigurable<P>();
  }

  @Nullable
  @Override
  protected String getEditorTitle() {
    return RBundle.message("nailgun.server");
  }

  @Override
  public boolean isApplicableFor(@NotNull AbstractRubyRunConfiguration configuration) {
    // The extension is offered for all Ruby configurations; isEnabledFor below decides whether it
    // acts.
    return true;
  }

  @Override
  public boolean isEnabledFor(@NotNull AbstractRubyRunConfiguration configuration, RunnerSettings runnerSettings) {
    final Sdk sdk = configuration.getSdk();
    // Both a module and a JRuby SDK are required; the assert in patchCommandLine relies on the
    // same non-null module.
    return configuration.getModule() != null && JRubySdkUtil.isJRubySDK(sdk);
  }

  @Override
  protected void patchCommandLine(@NotNull AbstractRubyRunConfiguration configuration,
                                  RunnerSettings runnerSettings,
                                  @NotNull GeneralCommandLine cmdLine,
                                  @NotNull final String runnerId) {
    final Module module = configuration.getModule();
    assert module != null;
    // Only on Windows, the Java home is passed to the process. The module SDK is used if it is a
    // Java SDK, otherwise the project SDK is tried. If neither qualifies, nothing is set.
    if (SystemInfo.isWindows) {
      Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
      if (isJavaSdk(sdk)) {
        addJavaPath(cmdLine, sdk);
      }
      else {
        Project project = module.getProject();
        sdk = ProjectRootManager.getInstance(project).getProjectSdk();
        if (isJavaSdk(sdk)) addJavaPath(cmdLine, sdk);
      }
    }
    // This runs before the Nailgun step, so any -I options and the rewritten script path are
    // already on cmdLine when it reaches the Nailgun helper.
    patchForCompiledScripts(configuration, cmdLine);

    final NailgunExecSettings settings = NailgunExecSettings.getFrom(configuration);
    if (settings.isNailgunServerEnabled) {
      JRubyNailgunUtil.patchCmdLineForNailGunServer(configuration, runnerId, cmdLine);
    }
  }

  // Adds the jrubyc output directories to the load path and makes the script path relative to the working directory.
  private static void patchForCompiledScripts(AbstractRubyRunConfiguration configuration, GeneralCommandLine cmdLine) {
    // Only plain Ruby script configurations are patched; any other kind keeps its command line
    // unchanged.
    if (!(configuration instanceof RubyRunConfiguration)) {
      return;
    }
    RunManagerEx rm = RunManagerEx.getInstanceEx(configuration.getProject());
    final List<JRubyCompileBeforeRunTask> tasks =
      rm.getBeforeRunTasks(configuration, JRubyCompileBeforeRunTaskProvider.ID);
    if (!tasks.isEmpty()) {
      boolean patched = false;
      for (JRubyCompileBeforeRunTask task : tasks) {
        String pathToCompiledRuby = task.getTargetPath();
        File f = new File(pathToCompiledRuby);
        // A task counts only if its target path is non-empty and is an existing directory. Each
        // such task adds its own -I pair, so two valid tasks give two -I options.
        if (!StringUtil.isEmpty(pathToCompiledRuby) && f.exists() && f.isDirectory()) {
          cmdLine.addParameters("-I", PathUtil.getLocalPath(pathToCompiledRuby));
          patched = true;
        }
      }
      // The script path is rewritten only if at least one -I was added. The script is taken as the
      // first parameter of the first parameter group; with no groups or an empty first group,
      // nothing changes.
      if (patched) {
        ParametersList pl = cmdLine.getParametersList();
        if (pl.getParamsGroupsCount() == 0) {
          return;
        }
        ParametersList plg = pl.getParamsGroupAt(0).getParametersList();
        List<String> parameters = plg.getParameters();
        if (parameters.size() == 0) {
          return;
        }
        String script = parameters.get(0);
        // Example: working directory /home/p and script /home/p/bin/run.rb give bin/run.rb,
        // converted to local separators. If no relative path is returned, the script keeps its
        // original path.
        final String relativeScriptPath = FileUtil.getRelativePath(configuration.getWorkingDirectory(), script, '/');
        if (relativeScriptPath != null) {
          plg.set(0, PathUtil.getLocalPath(relativeScriptPath));
        }
      }
    }
  }

  private static void addJavaPath(GeneralCommandLine cmdLine, Sdk sdk) {
    Map<String, String> env = cmdLine.getEnvironment();
    // The SDK home goes into the child environment under a fixed key, replacing any value already
    // set for that key.
    env.put("rubymine.jruby.java.home", sdk.getHomePath());
  }

  private static boolean isJavaSdk(Sdk sdk) {
    // A null SDK counts as non-Java, so the Windows branch can pass the result of either root
    // manager here directly.
    if (sdk == null) {
      return false;
    }
    SdkTypeId sdkType = sdk.getSdkType();
    return sdkType instanceof JavaSdkType;
  }

  @Override
  protected void validateConfiguration(@NotNull AbstractRubyRunConfiguration configuration, boolean isExecution) {
    // do nothing
  }

  @Override
  protected void extendTemplateConfiguration(@NotNull AbstractRubyRunConfiguration configuration) {
    // do nothing
  }

  @Override
  protected void attachToProcess(@NotNull AbstractRubyRunConfiguration configuration,
                                 @NotNull ProcessHandler handler,
                                 RunnerSettings runnerSettings) {
    // do nothing
  }
}
