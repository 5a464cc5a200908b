/*
 * Finds Spork-related gems and their launch scripts for a module or Ruby SDK, detects whether a
 * preload server is active for a project, and shows a one-time balloon when a test is debugged
 * with a preload server selected. Gem lookup tries the module first and then its SDK, and on
 * Windows swaps in milhouse-spork when Spork is missing or too old. Console-based detection scans
 * the project's consoles for a live RubyProcessHandlerEx whose command line matches the server's
 * executable name. Per-server "shown" flags live in the project's PropertiesComponent, so each
 * balloon appears at most once per project.
 */
package org.jetbrains.plugins.ruby.rails.preload;

import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.regex.Pattern;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandlerEx;
import org.jetbrains.plugins.ruby.testing.PreloadedTestRunConfiguration;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class PreLoadUtil {
  /**
   * Project-level property keys; once a key is set, showDebuggingInfo returns early for that
   * server.
   */
  private static final String SPORK_DEBUGGING_INFO_SHOWN = "spork.debugging.info.shown";
  private static final String ZEUS_DEBUGGING_INFO_SHOWN = "zeus.debugging.info.shown";
  private static final String SPRING_DEBUGGING_INFO_SHOWN = "spring.debugging.info.shown";

  public static final String SPORK_MODE_CUCUMBER = "cucumber";
  public static final String SPORK_MODE_RSPEC = "rspec";
  public static final String SPORK_MODE_TESTUNIT_OR_SHOULDA = "testunit";
  public static final String SPORK_OPTION_BOOTSTRAP = "--bootstrap";
  public static final String SPORK = "spork";

  public static final String MILHOUSE_SPORK_GEM_NAME = "milhouse-spork";
  public static final String SPORK_GEM_EXECUTABLE = "spork";
  private static final String SPORK_TESTUNIT_GEM_NAME = "spork-testunit";
  private static final String SPORK_TESTUNIT_GEM_EXECUTABLE = "testdrb";

  /**
   * Compared with VersionComparatorUtil on Windows only; for example, an installed "0.8.2"
   * compares below this, so milhouse-spork is searched for instead.
   */
  private static final String SPORK_WIN_MINIMAL_SUPPORTED_VERSION = "0.8.3";

  private PreLoadUtil() {}

  /**
   * Is Spork gem or its equivalent installed on SDK
   *
   * @param sdk SDK to check
   * @return is spork gem or its equivalent installed
   */
  public static boolean isSporkGemInstalled(Sdk sdk) {
    // Passes the SDK as an Object; a null SDK gives a null gem and so false.
    return getAttachedOrLatestInstalledSporkGem(sdk) != null;
  }

  @Nullable
  public static String getSporkExecutablePath(Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    // The module's own gems are tried first; the SDK is searched only when the module lookup
    // returns nothing, including when the SDK is null.
    GemInfo spork = getAttachedOrLatestInstalledSporkGem(module);
    if (spork == null) {
      spork = getAttachedOrLatestInstalledSporkGem(sdk);
    }
    if (spork == null) return null;

    // The script is resolved under the found gem's name, which may be milhouse-spork, but the
    // executable name is always "spork".
    return RubyGemExecutionContext.getScriptPath(sdk, module, spork.getName(), SPORK_GEM_EXECUTABLE);
  }

  /**
   * The server name is compiled as a regex and matched with find(), so it can match anywhere in
   * the command line. Backslashes are normalised to '/' first, and terminated processes or other
   * handler types never count.
   */
  private static boolean isPreLoadServerRunning(@NotNull Project project, @NotNull String serverName) {
    final Pattern serverNamePattern = Pattern.compile(serverName);
    return !ExecutionHelper.findRunningConsole(project, selectedContent -> {
      final ProcessHandler processHandler = selectedContent.getProcessHandler();
      if (processHandler instanceof RubyProcessHandlerEx && !processHandler.isProcessTerminated()) {
        final String commandLine = ((RubyProcessHandlerEx)processHandler).getCommandLine();
        return commandLine != null && serverNamePattern.matcher(FileUtil.toSystemIndependentName(commandLine)).find();
      }
      return false;
    }).isEmpty();
  }

  @Nullable
  private static GemInfo getAttachedOrLatestInstalledSporkGem(@Nullable Object moduleOrSdk) {
    // A null argument yields null, so callers can pass an SDK that was not found.
    if (moduleOrSdk == null) return null;

    boolean isModule = moduleOrSdk instanceof Module;

    // Takes Object so that one body serves both modules and SDKs; any other type is rejected.
    if (!isModule && !(moduleOrSdk instanceof Sdk)) {
      throw new IllegalArgumentException("Module or Sdk expected, but was: " + moduleOrSdk.getClass().getName());
    }

    GemInfo spork = isModule
                    ? GemSearchUtil.findGem((Module)moduleOrSdk, SPORK)
                    : GemSearchUtil.findGem(null, (Sdk)moduleOrSdk, SPORK);

    // on windows a missing or too old spork gem is replaced by the milhouse-spork gem
    if (SystemInfo.isWindows) {
      // The replacement lookup can itself return null, in which case no Spork gem is reported at
      // all.
      if (spork == null || VersionComparatorUtil.compare(spork.getVersion(), SPORK_WIN_MINIMAL_SUPPORTED_VERSION) < 0) {
        spork = isModule ? GemSearchUtil.findGem((Module)moduleOrSdk, MILHOUSE_SPORK_GEM_NAME) : GemSearchUtil.findGem(null, (Sdk)moduleOrSdk, MILHOUSE_SPORK_GEM_NAME);
      }
    }

    return spork;
  }

  @Nullable
  public static String determinePreferredTUnitSporkDrbRunnerExecutablePath(@Nullable Module module, @Nullable Sdk alternativeSdk) {
    // An explicit alternativeSdk wins; otherwise the module's SDK is used, and with neither there
    // is no path.
    final Sdk sdk = alternativeSdk == null ? (module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null) : alternativeSdk;
    return sdk != null ? getTUnitSporkDrbRunnerExecutablePath(module, sdk) : null;
  }

  @Nullable
  private static String getTUnitSporkDrbRunnerExecutablePath(@Nullable Module module, @NotNull Sdk sdk) {
    // A gem attached to the module via GemManager is preferred; otherwise GemSearchUtil searches
    // the module and SDK.
    GemInfo spork = getAttachedSporkTUnitGem(module);
    spork = spork == null ? GemSearchUtil.findGem(module, sdk, SPORK_TESTUNIT_GEM_NAME, null) : spork;
    if (spork == null) return null;

    // The path is always built from the spork-testunit gem name and the testdrb executable,
    // whichever lookup found the gem.
    return RubyGemExecutionContext.getScriptPath(sdk, module, SPORK_TESTUNIT_GEM_NAME, SPORK_TESTUNIT_GEM_EXECUTABLE);
  }

  @Nullable
  private static GemInfo getAttachedSporkTUnitGem(@Nullable Module module) {
    return module == null ? null : GemManager.findGem(module, SPORK_TESTUNIT_GEM_NAME);
  }

  public static void showDebuggingInfo(@NotNull Project project, @NotNull PreLoadServer server) {
    // Continues only for DRb, Zeus or Spring whose flag is not yet set, so None returns here and
    // never reaches the default branch.
    if (!(server == PreLoadServer.DRb && !PropertiesComponent.getInstance(project).isValueSet(SPORK_DEBUGGING_INFO_SHOWN) ||
          server == PreLoadServer.Zeus && !PropertiesComponent.getInstance(project).isValueSet(ZEUS_DEBUGGING_INFO_SHOWN) ||
          server == PreLoadServer.Spring && !PropertiesComponent.getInstance(project).isValueSet(SPRING_DEBUGGING_INFO_SHOWN))) return;

    final String message;
    final String topicId;
    switch (server) {
      case Zeus:
        message = "You're debugging test with Zeus enabled, Zeus server won't be used.\n" +
                  "If you want to use Zeus while debugging, please see <a href=\"help\">help topic</a>";
        topicId = "Using_Zeus_Server";
        // The flag is set before the balloon is shown, so later debug sessions in this project
        // stay silent.
        PropertiesComponent.getInstance(project).setValue(ZEUS_DEBUGGING_INFO_SHOWN, "true");
        break;
      case DRb:
        message = "You're debugging test with DRb enabled, DRb server won't be used.\n" +
                  "If you want to use DRb while debugging, please see <a href=\"help\">help topic</a>";
        topicId = "topicId431769";
        PropertiesComponent.getInstance(project).setValue(SPORK_DEBUGGING_INFO_SHOWN, "true");
        break;
      case Spring:
        message = "You're debugging test with Spring enabled, Spring server won't be used.\n" +
                  "If you want to use Spring while debugging, please see <a href=\"help\">help topic</a>";
        topicId = "Using_Spring_Server";
        PropertiesComponent.getInstance(project).setValue(SPRING_DEBUGGING_INFO_SHOWN, "true");
        break;
      default:
        throw new IllegalArgumentException("Unexpected pre-load server " + server);
    }

    // The message's only link has href "help"; activating it opens the help topic chosen in the
    // switch, captured by the listener.
    ToolWindowManager.getInstance(project).notifyByBalloon(
      ToolWindowId.DEBUG, MessageType.INFO, message, null, new HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent e) {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            HelpManager.getInstance().invokeHelp(topicId);
          }
        }
      });
  }

  public static void setPreloadServersIfRunning(@Nullable final Module module,
                                                @NotNull final SupportedTestFramework framework,
                                                @NotNull final PreloadedTestRunConfiguration conf) {
    // Off the dispatch thread or without a module the configuration is left untouched. The loop
    // does not stop at the first match, so each running server overwrites the previous one and the
    // last in enum order wins; if both Zeus and Spring report running, Spring is set.
    if (module != null && ApplicationManager.getApplication().isDispatchThread()) {
      for (PreLoadServer preLoadServer : PreLoadServer.values()) {
        if (preLoadServer.isRunning(module, framework)) {
          conf.setPreloadServer(preLoadServer);
        }
      }
    }
  }

  /**
   * Each constant carries an executable name that DRb and Zeus use as the regex for console
   * scanning; None is never running.
   */
  public enum PreLoadServer {
    None("None") {
      public boolean isRunning(@Nullable final Module module) {
        return false;
      }
    },
    DRb(SPORK) {
      public boolean isRunning(@Nullable final Module module) {
        return module != null && PreLoadUtil.isPreLoadServerRunning(module.getProject(), getExecutableName());
      }
    },
    Zeus("zeus") {
      public boolean isRunning(@Nullable final Module module) {
        return module != null && PreLoadUtil.isPreLoadServerRunning(module.getProject(), getExecutableName());
      }
    },
    Spring("spring") {
      public boolean isRunning(@Nullable Module module) {
        return false;
      }

      // Spring is treated as running when SpringUtil reports it enabled for the module and
      // framework, not by scanning consoles; its single-argument check always returns false.
      public boolean isRunning(@Nullable Module module, @NotNull SupportedTestFramework framework) {
        return SpringUtil.isTestFrameworkEnabled(module, framework);
      }
    };

    @NotNull
    private final String myExecutableName;

    PreLoadServer(@NotNull final String executableName) {
      myExecutableName = executableName;
    }

    @NotNull
    public String getExecutableName() {
      return myExecutableName;
    }

    public abstract boolean isRunning(@Nullable final Module module);

    /**
     * By default the framework is ignored and the module-only check decides; only Spring overrides
     * this.
     */
    public boolean isRunning(@Nullable Module module, @NotNull SupportedTestFramework framework) {
      return isRunning(module);
    }
  }
}
