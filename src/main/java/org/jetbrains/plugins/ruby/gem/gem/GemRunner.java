/*
 * Runs the RubyGems command-line tool and Bundler for a Ruby SDK, and turns their output into
 * strings, parsed gem lists, notifications and install results. The queries (environment,
 * --version, list, query) go through run, which finds the gem script with getGemExecutableName,
 * checks the paths, adds the interpreter in front when needed, and executes on the calling thread.
 * install builds its flags from the RubyGems version that version reports, creates a command with
 * createGemInstallCommand, and streams output through runInstall into a callback that keeps the
 * success flag and last error in a shared Ref. bundle and runBundler launch Bundler in a
 * background console and, when it ends, refresh roots, gem caches and local history. The IDE proxy
 * settings reach gem as --http-proxy and reach Bundler as HTTP_PROXY.
 */
package org.jetbrains.plugins.ruby.gem.gem;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.history.LocalHistory;
import com.intellij.history.LocalHistoryAction;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairConsumer;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.Console;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.run.ConsoleRunner;
import org.jetbrains.plugins.ruby.ruby.run.MergingCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.RubyAbstractRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyScriptRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyScriptExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubyVersionUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

/**
 * Holds static helpers only, and the private constructor blocks instances; all state lives in
 * locals, Refs and listeners created per call.
 */
public class GemRunner {

  /**
   * Starting message of an install result; it survives when no output line ever changes it, so an
   * install that prints nothing reports (false, "Cancelled").
   */
  public static final String CANCELLED = "Cancelled";
  /**
   * Added by uninstall and install exactly when RubySdkAdditionalData.areGemsUserLocal returns
   * false.
   */
  public static final String USER_INSTALL = "--user-install";
  private static final Logger LOG = Logger.getInstance(GemRunner.class);

  /**
   * Candidate script names that getGemExecutableName probes in a fixed order; plain "gem" is the
   * fallback it returns even when no file exists.
   */
  @NonNls private static final String GEM_EXECUTABLE_NAME = "gem";
  @NonNls private static final String GEMBAT_EXECUTABLE_NAME = "gem.bat";
  @NonNls private static final String JGEM_EXECUTABLE_NAME = "jgem";
  @NonNls private static final String IGEM_EXECUTABLE_NAME = "igem";
  @NonNls private static final String GEM19_EXECUTABLE_NAME = "gem19";
  @NonNls private static final String GEM1DOT9_EXECUTABLE_NAME = "gem1.9";
  @NonNls private static final String GEM18_EXECUTABLE_NAME = "gem18";
  @NonNls private static final String GEM1DOT8_EXECUTABLE_NAME = "gem1.8";
  @NonNls private static final String MACGEM_EXECUTABLE_NAME = "macgem";

  /**
   * Prefix removed from stderr in list and from error lines in the install callback before they
   * are shown.
   */
  @NonNls private static final String ERROR = "ERROR: ";
  /**
   * Matches the whole chomped summary line, e.g. "1 gem installed" or "3 gems installed";
   * matches() fails when other text shares the line.
   */
  @NonNls private static final Pattern INSTALLED = Pattern.compile("\\d*\\s*gem[s]?\\s*installed");
  /**
   * Plain substrings searched in the SDK version string, so any version string containing ".9"
   * makes the 1.9-named scripts candidates.
   */
  private static final String RUBY19_VERSION_SIGNATURE = ".9";
  private static final String RUBY18_VERSION_SIGNATURE = ".8";
  private static final String MACRUBY_VERSION_SIGNATURE = "macruby";
  /**
   * Interpreter switch that run adds after the interpreter path only when
   * shouldUseStripNonRubyTextOption holds.
   */
  private static final String STRIP_NON_RUBY_CODE_OPTION = "-x";
  /**
   * Timeout that getRawEnvironment passes to run; the other queries pass -1, and run sets the
   * mode's first flag from timeout <= 0.
   */
  public static final int GEM_PATH_TIMEOUT = 30;

  private GemRunner() {
  }

  /**
   * With action null it runs the gem script with customAction, or "bundle" when that is also null;
   * otherwise it runs the Bundler script with action. The final parameters are an optional "-r
   * openssl", the remote-mapped script path, the action, and then the parsed additionalOptions;
   * for example, action "install" with options "--path vendor" gives [script, install, --path,
   * vendor].
   */
  public static void bundle(@Nullable final Module module,
                            @NotNull Sdk sdk,
                            @Nullable String action,
                            @Nullable String customAction,
                            @Nullable VirtualFile customWorkingDirectory,
                            @Nullable Runnable postFlightAction,
                            @Nullable String additionalOptions,
                            final boolean askForSudo)
  {
    String gemScriptPath;
    if (action == null) {
      gemScriptPath = getGemExecutableName(sdk, RubySdkAdditionalData.getInterpreterDir(sdk));
      action = customAction == null ? "bundle" : customAction;
    }
    else {
      gemScriptPath = BundlerUtil.getBundlerScriptPath(sdk, module);
    }
    // With no script found, nothing is launched and postFlightAction never runs; the user only
    // sees an error notification, attached to the module's project when there is a module.
    if (StringUtil.isEmpty(gemScriptPath)) {
      LOG.warn("Unable to find bundler script, can't run action: module=" + module + "; sdk=" + sdk + "; action=" + action +
               "; customAction=" + customAction + "; customWorkingDirectory=" + customWorkingDirectory +
               "; additionalOptions=" + additionalOptions + "; sudo=" + askForSudo);
      Notifications.Bus
        .notify(new Notification(RBundle.message("bundler.notification.group"), RBundle.message("bundler.notification.error.title"),
                                 RBundle.message("bundler.notification.error.message"), NotificationType.ERROR), 
                module == null ? null : module.getProject());
      return;
    }
    List<String> params = new ArrayList<>();
    // The preload applies only when the options mention --path and the SDK is accepted by
    // isJRubySDK but not by isJRubyGreaterThan17.
    if (additionalOptions != null && additionalOptions.contains("--path") && JRubySdkUtil.isJRubySDK(sdk) &&
        !JRubySdkUtil.isJRubyGreaterThan17(sdk)) {
      // older JRuby needs openssl preloaded when installing into a path
      params.add("-r");
      params.add("openssl");
    }
    final PathMappingSettings remoteMappings = RubySdkUtil.getDefaultPathMappings(sdk, module);
    // The version manager handler adjusts the script path first, and the mapping then turns that
    // local path into the path used on the SDK's side.
    String localPath = remoteMappings.convertToRemote(
      RubyVersionManagerHandler.notNullFrom(sdk).getAdjustedGemScriptPathForExecution(gemScriptPath));
    params.add(localPath);
    params.add(action);
    if (!StringUtil.isEmpty(additionalOptions)) {
      // ParametersList.parse splits the option string into separate arguments, keeping quoted
      // parts together.
      Collections.addAll(params, ParametersList.parse(additionalOptions));
    }
    runBundler(module, sdk, postFlightAction, customWorkingDirectory, askForSudo, ArrayUtilRt.toStringArray(params));
  }

  /**
   * Returns the trimmed stdout of "gem environment", or null when run fails, when stdout is empty
   * (stderr or emptiness is logged), or when stdout mentions LoadError.
   */
  @Nullable
  public static String getRawEnvironment(@Nullable final Module module, @NotNull final Sdk sdk) {
    ProcessOutput output = run(sdk, module, null, Collections.singletonList("environment"), RBundle.message("gems.reading.environment", sdk), GEM_PATH_TIMEOUT);

    if (output == null) {
      return null;
    }
    final String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      if (StringUtil.isNotEmpty(output.getStderr())) {
        LOG.warn("Error getting raw environment for " + sdk + ": " + output.getStderr());
      }
      else {
        LOG.warn("Environment is empty for " + sdk);
      }
      return null;
    }

    // A LoadError anywhere in stdout means the gem script failed to load, so the whole output is
    // discarded.
    return !stdout.contains("LoadError") ? stdout.trim() : null;
  }

  /**
   * Returns the trimmed output of "gem --version", with no timeout and an optional cancel check;
   * callers compare it with VersionComparatorUtil and pass it on even when it is null.
   */
  @Nullable
  public static String version(@Nullable final Module module, final Sdk sdk, @Nullable BooleanSupplier shouldCancelFun) {
    ProcessOutput output = run(sdk, module, shouldCancelFun, Collections.singletonList("--version"), RBundle.message("gems.checking.version"), -1);

    if (output == null) {
      return null;
    }

    final String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      return null;
    }

    return !stdout.contains("LoadError") ? stdout.trim() : null;
  }

  /**
   * Builds "gem list --remote" with version-gated flags: 1.1.0 or later adds --all, 1.3.4 or later
   * adds --prerelease, and below 1.2.0 adds --details. For example, "1.3.3" gives --all only.
   * Returns raw stdout, or null when the run fails or stdout is empty.
   */
  @Nullable
  public static String list(@Nullable final Module module,
                            @NotNull final Sdk sdk,
                            @Nullable final String url,
                            @Nullable final BooleanSupplier shouldCancelFun,
                            final @NotNull String gemVersion) {
    List<String> args = new ArrayList<>();
    args.add("list");
    args.add("--remote");
    args.addAll(getProxyParameters());
    if (VersionComparatorUtil.compare(gemVersion, "1.1.0") >= 0) {
      args.add("--all");
    }
    addPrereleaseOption(gemVersion, args);

    boolean oldGems = VersionComparatorUtil.compare(gemVersion, "1.2.0") < 0;
    if (oldGems) {
      args.add("--details");
    }

    String progressTitle;
    if (!StringUtil.isEmpty(url)) {
      args.add("--source");
      args.add(url);
      progressTitle = RBundle.message("gems.gem.listing.remote.url", url);
    }
    else {
      progressTitle = RBundle.message("gems.gem.listing.remote");
    }

    ProcessOutput output = run(sdk, module, shouldCancelFun, args, progressTitle, -1);

    if (output == null) {
      return null;
    }

    // process error
    final String stderr = output.getStderr();
    if (!StringUtil.isEmpty(stderr)) {
      // The retry passes "1.3.3", which is below the --prerelease threshold, so the same listing
      // runs again without that flag.
      if (prereleaseNotSupported(stderr)) {
        return GemRunner.list(module, sdk, url, shouldCancelFun, "1.3.3");
      }
      else if (module != null && !module.isDisposed()) {
        // Converts stderr into notification HTML: it drops the ERROR prefix and the gem banner,
        // turns gemspec errors into links, and turns newlines into <br>.
        String text = stderr.replace(ERROR, "");
        text = text.replace("While executing gem ...", "");
        if (text.contains("Invalid gemspec")) {
          // parseInvalidGemspec keeps only the matching gemspec lines, so any other stderr text is
          // dropped from the message.
          text = parseInvalidGemspec(text);
        }
        text = text.replace("\n", "<br>");

        // The hint depends on the error: a stack overflow suggests updating RubyGems, and anything
        // else points at proxy settings and source URLs.
        if (text.contains("stack level too deep (SystemStackError)")) {
          text += "Please consider running <code>gem update --system</code>";
        }
        else {
          text += "<br>Please check proxy settings and gem urls";
        }
        Notifications.Bus.notify(
          new InvalidGemsNotification("Gem Manager", "Failed to load remote gems " + url, text, NotificationType.WARNING, module.getProject()),
          module.getProject());
      }
    }

    final String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      return null;
    }

    // Stdout is returned even when stderr was non-empty and a warning was shown.
    return stdout;
  }

  /**
   * Turns each "Invalid gemspec in [path]: invalid attr format in specification" line into a "Fix
   * gemspec" link. The href is "path attr" with a single space between them, and
   * GemspecError(String) splits it at the last space, so the path itself may contain spaces.
   */
  private static String parseInvalidGemspec(String text) {
    // Works line by line; a line that does not match the pattern adds nothing, so text with no
    // matching line yields an empty string.
    final String[] strings = text.split("\\n");
    final StringBuilder builder = new StringBuilder();
    // Group 1 is the bracketed path and group 2 the attribute word; for "Invalid gemspec in
    // [/g/a.gemspec]: invalid date format in specification" the link href becomes "/g/a.gemspec
    // date".
    final Pattern pattern = Pattern.compile("Invalid gemspec in\\s\\[(.*)\\]: invalid (\\w+) format in specification.*");
    for (String string : strings) {
      final Matcher matcher = pattern.matcher(string);
      if (matcher.matches()) {
        final GemspecError error = new GemspecError(matcher.group(1), matcher.group(2));
        builder.append(string).
          append("\n").
          append("<a href=\"").append(error.getPath()).append(" ").append(error.getAttribute()).append("\">Fix gemspec</a>\n");
      }
    }
    return builder.toString();
  }

  /**
   * && binds tighter than ||, so this holds for the legacy-repository message alone, or for "bad
   * response" and "prerelease_specs" appearing together.
   */
  private static boolean prereleaseNotSupported(String stderr) {
    return stderr.contains("Prereleases not supported on legacy repositories") ||
           stderr.contains("bad response") && stderr.contains("prerelease_specs");
  }

  /**
   * Shared by list and query, so both send --prerelease only from gem 1.3.4 on; "1.3.3" adds
   * nothing.
   */
  private static void addPrereleaseOption(String gemVersion, List<String> args) {
    if (VersionComparatorUtil.compare(gemVersion, "1.3.4") >= 0) {
      args.add("--prerelease");
    }
  }

  /**
   * Costs two processes: it first asks for the gem version to decide on --prerelease, then runs a
   * remote detailed query for every version whose name matches the anchored pattern ^name$. It
   * never returns null; a failed run or empty output gives an empty list.
   */
  @NotNull
  public static List<GemInfo> query(@Nullable Module module, @NotNull Sdk sdk, @Nullable String url, @Nullable final BooleanSupplier shouldCancelFun,
                                    @Nullable String gemName) {
    final String version = version(module, sdk, shouldCancelFun);
    List<String> args = new ArrayList<>();
    args.add("query");
    args.add("--remote");
    args.addAll(getProxyParameters());
    args.add("--details");
    args.add("--all");
    addPrereleaseOption(version, args);
    args.add("--name-matches");
    // The anchors make the name match the whole gem name, not a substring; gemName is put into the
    // pattern as given.
    args.add("^" + gemName + "$");

    String progressTitle;
    if (!StringUtil.isEmpty(url)) {
      args.add("--source");
      args.add(url);
      progressTitle = RBundle.message("gems.gem.listing.remote.url", url);
    }
    else {
      progressTitle = RBundle.message("gems.gem.listing.remote");
    }

    ProcessOutput output = run(sdk, module, shouldCancelFun, args, progressTitle, -1);

    if (output == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Got null output from query module=" + module + "; sdk=" + sdk + "; arguments=" + argumentsForLog(args));
      }
      return Collections.emptyList();
    }
    else if (LOG.isDebugEnabled()) {
      LOG.debug("Got output from query module=" + module + "; sdk=" + sdk + "; arguments=" + argumentsForLog(args) +
                "; \nexitCode=" + output.getExitCode() +
                "; \nstdout=" + output.getStdout() +  "; \nstderr=" + output.getStderr());
    }

    String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      LOG.debug("Empty result");
      return Collections.emptyList();
    }
    // A null url is passed to the parser as an empty string.
    List<GemInfo> gemInfos = GemListParser.parse(stdout, url != null ? url : "", true);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Parsed as: " + gemInfos);
    }
    return gemInfos;
  }

  // hides proxy credentials that may be part of the arguments
  private static String argumentsForLog(List<String> args) {
    // The proxy string is rebuilt with getCurrentHttpProxy, so it equals the text
    // getProxyParameters put into args, login and password included, and the replace finds it.
    String proxy = getCurrentHttpProxy();
    String text = String.valueOf(args);
    return proxy == null ? text : text.replace(proxy, "<http-proxy>");
  }

  /**
   * Gives either an empty list or the pair "--http-proxy", proxyUrl, ready to append to gem
   * arguments.
   */
  private static List<String> getProxyParameters() {
    String proxy = getCurrentHttpProxy();
    return proxy == null ? Collections.<String>emptyList() : Arrays.asList("--http-proxy", proxy);
  }

  @Nullable
  public static String getCurrentHttpProxy() {
    HttpConfigurable instance = HttpConfigurable.getInstance();
    if (instance != null && instance.USE_HTTP_PROXY) {
      final String host = instance.PROXY_HOST;
      final int port = instance.PROXY_PORT;
      if (!StringUtil.isEmpty(host)) {
        StringBuilder hostname = new StringBuilder();
        hostname.append(URLUtil.containsScheme(host) ? "" : "http://");
        if (instance.PROXY_AUTHENTICATION) {
          hostname.append(instance.getProxyLogin());
          final String password = instance.getPlainProxyPassword();
          if (!StringUtil.isEmpty(password)) {
            hostname.append(":").append(password);
          }
          hostname.append("@");
        }

        hostname.append(host);

        if (port > 0) {
          hostname.append(":").append(port);
        }

        return hostname.toString();
      }
    }
    return null;
  }

  /**
   * Runs the gem script synchronously with args and returns its output, or null when the paths
   * check fails, the run is cancelled, a remote SDK error occurs (a warning notification is
   * shown), or any other exception is logged as an error. The command is [interpreter, optional
   * -x], mapped script path, args, run in the mapped interpreter directory.
   */
  @Nullable
  private static ProcessOutput run(@NotNull Sdk sdk,
                                         @Nullable Module module,
                                         @Nullable final BooleanSupplier shouldCancelFun,
                                         @NotNull @NonNls List<String> args,
                                         @NotNull String progressTitle,
                                         int timeout)
  {
    try {
      // With a positive timeout the first flag is false; with timeout <= 0, as version, list and
      // query pass, it is true. The optional cancel function is attached to the mode.
      final ExecutionMode sameThreadMode = new ExecutionModes.SameThreadMode(timeout <= 0, progressTitle, timeout);
      if (shouldCancelFun != null) {
        sameThreadMode.setShouldCancelFun(shouldCancelFun);
      }
      
      String interpreterDir = RubySdkAdditionalData.getInterpreterDir(sdk);
      String gemScriptPath = getGemExecutableName(sdk, interpreterDir);
      // Local SDKs need the interpreter dir, gem script and interpreter to exist; remote SDKs skip
      // the file checks.
      if (!checkPaths(sdk, interpreterDir, gemScriptPath)) {
        return null;
      }
      
      final RubyRunner rubyRunner = RubySdkUtil.getRubySdkAdditionalData(sdk).getRunner(module);
      PathMappingSettings mappingSettings = rubyRunner.addDefaultMappings(null);
      List<String> arguments = Lists.newArrayListWithCapacity(1 + args.size());
      // No interpreter in front when gem is itself a native binary, or when a shims-based version
      // manager launches the script through its own shim.
      if (!isGemNativeBinary(sdk) && !ShimsBasedVersionManagerHandler.is(sdk)) {
        arguments.add(RubySdkAdditionalData.getInterpreterPathFor(sdk));
        if (shouldUseStripNonRubyTextOption(sdk)) {
          arguments.add(STRIP_NON_RUBY_CODE_OPTION);
        }
      }
      //noinspection ConstantConditions
      arguments.add(mappingSettings.convertToRemote(
        RubyVersionManagerHandler.notNullFrom(sdk).getAdjustedGemScriptPathForExecution(gemScriptPath)));
      arguments.addAll(args);
      //noinspection ConstantConditions
      return rubyRunner.execute(RubyRunnerExecutionContext
                                  .create(sdk, arguments)
                                  .withExecutionMode(sameThreadMode)
                                  .withModule(module)
                                  .withWorkingDirPath(mappingSettings.convertToRemote(interpreterDir)));
    }
    catch (ProcessCanceledException e) {
      // Cancellation, via the cancel function or progress, is expected, so it is only logged at
      // debug level and null is returned.
      LOG.debug("process canceled", e);
    }
    catch (RemoteSdkException e) {
      // Remote SDK failures reach the user as a warning notification rather than an error report.
      LOG.warn(e);
      Notifications.Bus.notify(
        new Notification("Gem Manager", PlatformUtils.isRubyMine() ? "Gem Manager" : "Ruby Gem Manager", "Failed to run remote command: " + e.getMessage(),
                         NotificationType.WARNING), RModuleUtil.getInstance().getProject(module));
    }
    catch (Exception e) {
      LOG.error(e);
    }

    return null;
  }

  /**
   * Remote SDKs always pass; for local ones the gem script path must exist too, so the fallback
   * "gem" path from getGemExecutableName fails here when absent.
   */
  private static boolean checkPaths(@NotNull Sdk sdk, @NotNull String interpreterDir, @NotNull String gemScriptPath) {
    if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) return true;
    return (new File(interpreterDir).exists() && new File(gemScriptPath).exists() && RubySdkUtil.isRubyInterpreterExist(sdk));
  }

  /**
   * Holds only for SDKs that isRubinius accepts whose short version compares at or above
   * "2.0.0pre".
   */
  private static boolean isGemNativeBinary(Sdk sdk) {
    return RubySdkUtil.isRubinius(sdk) && VersionComparatorUtil.compare(RubyVersionUtil.getRubiniusShortVersion(sdk.getVersionString()), "2.0.0pre") >= 0;
  }

  /**
   * Removes every installed version (-a) and its executables (-x) and skips the dependency check
   * (-I), then refreshes the SDK's gem list in GemManager. A non-zero exit throws
   * ExecutionException carrying the exit code and both streams, without a refresh.
   */
  public static void uninstall(@NotNull Sdk sdk, @NotNull String gemName) throws ExecutionException {
    final List<String> arguments = ContainerUtil.newArrayList("uninstall", gemName, "-a", "-x", "-I");
    if (!RubySdkAdditionalData.areGemsUserLocal(sdk)) {
      arguments.add(USER_INSTALL);
    }

    @NonNls final String path = getGemExecutableName(sdk, RubySdkAdditionalData.getInterpreterDir(sdk));
    final ProcessOutput output =
      RubyScriptExecutionContext.create(path, sdk).withArguments(arguments).executeScript();

    if (output == null || output.getExitCode() != 0) {
      // Exit code 1 with the default-gem message counts as done: it logs a warning, refreshes and
      // returns without throwing.
      if (output != null && output.getExitCode() == 1 && output.getStderr().contains("because it is a default gem")) {
        LOG.warn("Unable to uninstall default " + gemName);
        GemManager.getInstance().refresh(sdk);
        return;
      }

      if (output == null) {
        throw new ExecutionException("Output was null");
      }

      throw new ExecutionException(
        "Failed to uninstall: " + gemName + "; exitCode =" + output.getExitCode() + "; stdout=" + output.getStdout() +
        "; stderr=" + output.getStderr());
    }

    GemManager.getInstance().refresh(sdk);
  }

  /**
   * Returns (success, message): (true, null) once the summary line appears, (false, error text)
   * when errors were seen, (false, "Cancelled") when nothing decisive was printed, or (false,
   * missing-interpreter message) when no command could be built. The RubyGems version read first
   * decides the doc, dependency and --user-install flags.
   */
  public static Pair<Boolean, String> install(@Nullable Module module,
                                              @NotNull Sdk sdk,
                                              @NotNull GemDependency dependency,
                                              @Nullable String url,
                                              final boolean installDependencies,
                                              final boolean generateDocs) {
    final String gemVersion = version(module, sdk, null);

    final Ref<Pair<Boolean, String>> result = Ref.create(Pair.create(false, CANCELLED));

    final String name = dependency.getName();
    // For a local .gem file the name is split at the last separator: the tail becomes the argument
    // and the head the working dir. With no separator, slashIndex is -1, so the whole name is used
    // and workingDir is null, which later falls back to the interpreter dir.
    final boolean isLocalInstall = GemInstallUtil.isRawGem(name);
    final String gemFileName;
    final String workingDir;
    if (isLocalInstall) {
      int slashIndex = name.lastIndexOf(SystemInfo.isWindows ? 92 : 47);

      gemFileName = name.substring(slashIndex + 1);
      workingDir = slashIndex >= 0 ? name.substring(0, slashIndex) : null;
    }
    else {
      gemFileName = name;
      // Remote installs run from the module's first content root; with no module or root this
      // stays null and the interpreter dir is used.
      workingDir = ObjectUtils.doIfNotNull(RModuleUtil.getInstance().getFirstContentRoot(module), VirtualFile::getPath);
    }

    // Receives raw chunks on the output threads and turns whole lines into changes of the shared
    // result Ref; the buffer is shared across chunks, so it is guarded by its own lock.
    final PairConsumer<ProgressIndicator, String> callback = new PairConsumer<ProgressIndicator, String>() {
      final StringBuilder buffer = new StringBuilder();

      @Override
      public void consume(final ProgressIndicator indicator, final String in) {
        final String running;
        synchronized (buffer) {
          buffer.append(convertFromConsoleEncoding(in));
          // A chunk without a trailing newline is only buffered, and neither the result nor the
          // progress text changes until the line is complete.
          if (!in.endsWith("\n")) return; // wait until line is whole
          running = buffer.toString();
          buffer.delete(0, buffer.length());
        }

        final Pair<Boolean, String> status = result.get();
        // Lines are handled in order. A summary line sets (true, null) and logs earlier real error
        // text. Once a real error exists, each later line is appended with a space. Otherwise, an
        // ERROR line replaces the message and keeps the flag. For example, "ERROR: x" then "y"
        // gives (false, "x\n y").
        if (INSTALLED.matcher(TextUtil.chomp(running)).matches()) {
          if (status.second != null && !CANCELLED.equals(status.second))
            LOG.warn("Some errors happened during successful install: \n" + status.second);
          result.set(Pair.create(true, (String)null));
        } else if (!status.first && !CANCELLED.equals(status.second)) {
          result.set(Pair.create(false, status.second + " " + TextUtil.chomp(running)));
        } else if (running.contains(ERROR)) {
          result.set(Pair.create(status.getFirst(), running.replaceFirst(ERROR, "")));
        }

        // Blank lines leave the previous secondary progress text in place.
        if (!StringUtil.isEmpty(running.trim())) {
          indicator.setText2(running);
        }
      }
    };

    final List<String> args = new ArrayList<>();
    args.add(gemFileName);

    // A specific requirement must be a single constraint; for SDKs that isMaglev accepts, spaces
    // are removed, so "~> x" becomes "~>x".
    if (!dependency.isAny()) {
      assert dependency.size() == 1;
      args.add("--version");
      final String version = dependency.getVersionString();
      args.add(RubySdkUtil.isMaglev(sdk) ? version.replace(" ", "") : version);
    }
    // RubyGems 3.0.0 or later takes --no-document; older versions get the two separate switches.
    if (!generateDocs) {
      if (VersionComparatorUtil.compare(gemVersion, "3.0.0") >= 0) {
        args.add("--no-document");
      }
      else {
        args.add("--no-rdoc");
        args.add("--no-ri");
      }
    }
    // The proxy is only needed when gems are fetched remotely, not for a local file.
    if (!isLocalInstall) {
      args.addAll(getProxyParameters());
    }
    // Without dependencies --ignore-dependencies is sent; with them, only versions below 0.9.5
    // need --include-dependencies spelled out.
    if (!installDependencies) {
      args.add("--ignore-dependencies");
    }
    else if (VersionComparatorUtil.compare(gemVersion, "0.9.5") < 0) {
      args.add("--include-dependencies");
    }

    // --user-install needs RubyGems 1.3.6 or later and gems that areGemsUserLocal reports as not
    // user-local.
    if (VersionComparatorUtil.compare(gemVersion, "1.3.6") >= 0 && !RubySdkAdditionalData.areGemsUserLocal(sdk)) {
      args.add(USER_INSTALL);
    }

    if (!StringUtil.isEmpty(url)) {
      args.add("--source");
      args.add(url);
    }


    final RubyCommandLine commandLine = createGemInstallCommand(sdk, workingDir, args, module);
    // A null command means checkPaths failed, so the message names the interpreter path and SDK
    // instead of running anything.
    if (commandLine == null) {
      String homepath = RubySdkAdditionalData.getInterpreterPathFor(sdk);
      return Pair.create(false, RBundle.message("sdk.error.homepath.doesnt.exists", homepath, sdk.getName()));
    }

    // runInstall waits on this thread until the process ends, so result holds the callback's final
    // state when it is read below.
    runInstall(sdk, module, callback, "install", commandLine, dependency.getDescription());

    return result.get();
  }

  /**
   * Starts the prepared command and blocks until it ends, feeding every output chunk to callback.
   * It needs a current progress indicator, which it uses without a null check. An
   * ExecutionException is logged instead of thrown, and the caller then sees the result as last
   * set by the callback.
   */
  private static int runInstall(@NotNull Sdk sdk,
                                @Nullable Module module,
                                final PairConsumer<ProgressIndicator, String> callback, final String command,
                                @NotNull RubyCommandLine commandLine, String description) {
    final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
    progressIndicator.setText(RBundle.message("gems.gem.installing.gem", description));
    progressIndicator.setText2(RBundle.message("gems.gem.running.command", commandLine.getCommandLineString()));

    try {

      // The runner from the SDK data is cast to RubyAbstractRunner, so it must be one for
      // createProcessHandler and applyLastPatchTo to be reached.
      final RubyAbstractRunner runner = (RubyAbstractRunner)RubySdkUtil.getRubySdkAdditionalData(sdk).getRunner(module);
      final ProcessHandler handler = runner.createProcessHandler(commandLine, null);

      final ProcessAdapter adapter = new ProcessAdapter() {
        @Override
        public void startNotified(@NotNull ProcessEvent event) {
          LOG.debug("Process started: " + event.getProcessHandler());
        }

        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          LOG.debug("Process terminated: ", event.getExitCode(), "(", event.getProcessHandler(), ")");
        }

        @Override
        public void processWillTerminate(@NotNull ProcessEvent event, boolean willBeDestroyed) {
        }

        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          final String text = event.getText();
          callback.consume(progressIndicator, text);
          LOG.debug(outputType + ": " + event.getText().trim());
        }
      };

      // The listener is attached before startNotify so that no early output is lost.
      handler.addProcessListener(adapter);

      runner.applyLastPatchTo(handler).startNotify();
      ExecutionHelper.executeExternalProcess(RModuleUtil.getInstance().getProject(module), handler,
                                             new ExecutionModes.SameThreadMode(null), commandLine);
    }
    catch (ExecutionException e) {
      // MessageFormat puts command into the localized message's {0} placeholder.
      LOG.error(MessageFormat.format(RBundle.message("gems.running.command.error", command), command), e);
    }

    return -1;
  }

  /**
   * Builds "[interpreter] gemScript install args" for the SDK's runner, or returns null when
   * checkPaths fails. The interpreter is left out for shims-based version managers, and the
   * working dir is workingDir or else the interpreter dir, both mapped to the SDK side.
   */
  @Nullable
  private static RubyCommandLine createGemInstallCommand(@NotNull Sdk sdk, @Nullable String workingDir, List<String> args,
                                            @Nullable final Module module) {
    final String interpreterDir = RubySdkAdditionalData.getInterpreterDir(sdk);
    final String gemScriptPath = getGemExecutableName(sdk, interpreterDir);
    if (!checkPaths(sdk, interpreterDir, gemScriptPath)) {
      return null;
    }
    final String homepath = RubySdkAdditionalData.getInterpreterPathFor(sdk);

    // JRuby with an .exe interpreter: run rake through the interpreter
    final Map<String, String> envs;
    // Only for SDKs that isJRubySDK accepts with an interpreter ending in ".exe": a "rake"
    // variable holding "<interpreter> -S rake" is passed in system-dependent form; all other SDKs
    // get null extra envs.
    if (JRubySdkUtil.isJRubySDK(sdk) && homepath.endsWith(".exe")) {
      envs = new HashMap<>();
      final String systemJRubyHome = FileUtil.toSystemDependentName(homepath);
      envs.put("rake", systemJRubyHome + " -S rake");
    }
    else {
      envs = null;
    }

    RubyRunner runner = RunnerUtil.getRunner(sdk, module);
    final com.intellij.util.PathMappingSettings mappings = runner.addDefaultMappings(null);

    List<String> newArgs = new ArrayList<>();
    RubyVersionManagerHandler managerHandler = RubyVersionManagerHandler.notNullFrom(sdk);
    if (!ShimsBasedVersionManagerHandler.is(managerHandler)) {
      newArgs.add(homepath);
    }
    newArgs.add(mappings.convertToRemote(managerHandler.getAdjustedGemScriptPathForExecution(gemScriptPath)));
    newArgs.add("install");
    newArgs.addAll(args);

    return runner.createCommandLine(
      RubyRunnerExecutionContext
        .create(sdk, newArgs)
        .withWorkingDirPath(mappings.convertToRemote(workingDir == null ? interpreterDir : workingDir))
        .withAdditionalEnvs(envs));
  }

  /**
   * Picks the gem script under interpreterDir by probing names in order: jgem for isJRubySDK, igem
   * for isIronRuby, gem19/gem1.9 for versions containing ".9", gem.bat on Windows accessors when
   * no plain gem exists, gem18/gem1.8 for ".8", and macgem for versions mentioning macruby. It
   * never returns null: it falls back to prefix + "gem" whether or not that file exists.
   */
  @NotNull
  private static String getGemExecutableName(@NotNull Sdk sdk, @Nullable String interpreterDir) {
    final RubySdkSystemAccessor accessor = RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor();
    final String prefix = interpreterDir + accessor.getFileSeparator();

    if (JRubySdkUtil.isJRubySDK(sdk)) {
      final String jgemExecutablePath = gemExecutableExistingPath(prefix, JGEM_EXECUTABLE_NAME);
      if (jgemExecutablePath != null) return jgemExecutablePath;
    }

    if (RubySdkUtil.isIronRuby(sdk)) {
      final String igemExecutablePath = gemExecutableExistingPath(prefix, IGEM_EXECUTABLE_NAME);
      if (igemExecutablePath != null) return igemExecutablePath;
    }

    // Take care of split ruby 1.9 versions
    String rubyVersion = sdk.getVersionString();
    // A version string containing both ".9" and ".8" tries the 1.9 names first.
    if (rubyVersion != null && rubyVersion.contains(RUBY19_VERSION_SIGNATURE)) {
      String gem19ExecutablePath = gemExecutableExistingPath(prefix, GEM19_EXECUTABLE_NAME);
      if (gem19ExecutablePath != null) return gem19ExecutablePath;

      gem19ExecutablePath = gemExecutableExistingPath(prefix, GEM1DOT9_EXECUTABLE_NAME);
      if (gem19ExecutablePath != null) return gem19ExecutablePath;

      // For example, with gem19 and gem1.9 absent, gem.bat present and gem absent, gem.bat is
      // returned; if gem also exists, the search goes on and plain gem wins.
      if (accessor.isWindows()) {
        gem19ExecutablePath = gemExecutableExistingPath(prefix, GEMBAT_EXECUTABLE_NAME);
        // use gem.bat only when there is no plain gem script
        if (gem19ExecutablePath != null && gemExecutableExistingPath(prefix, GEM_EXECUTABLE_NAME) == null) return gem19ExecutablePath;
      }
    }
    if (rubyVersion != null && rubyVersion.contains(RUBY18_VERSION_SIGNATURE)) {
      String gem19ExecutablePath = gemExecutableExistingPath(prefix, GEM18_EXECUTABLE_NAME);
      if (gem19ExecutablePath != null) return gem19ExecutablePath;

      gem19ExecutablePath = gemExecutableExistingPath(prefix, GEM1DOT8_EXECUTABLE_NAME);
      if (gem19ExecutablePath != null) return gem19ExecutablePath;
    }

    // Lower-casing makes the macruby check case-insensitive.
    if (rubyVersion != null && StringUtil.toLowerCase(rubyVersion).contains(MACRUBY_VERSION_SIGNATURE)) {
      final String macGemExecutablePath = gemExecutableExistingPath(prefix, MACGEM_EXECUTABLE_NAME);
      if (macGemExecutablePath != null) return macGemExecutablePath;
    }

    return prefix + GEM_EXECUTABLE_NAME;
  }

  /**
   * The path counts only if it exists and is a regular file, so a directory with the same name is
   * skipped.
   */
  @Nullable
  private static String gemExecutableExistingPath(String prefix, String executableName) {
    final String jgemExecutablePath = prefix + executableName;
    final File maybeJGem = new File(jgemExecutablePath);

    return maybeJGem.exists() && maybeJGem.isFile() ? jgemExecutablePath : null;
  }
  
  /**
   * True only when none of the five SDK-kind checks match, so -x is used just for the remaining
   * interpreters.
   */
  private static boolean shouldUseStripNonRubyTextOption(Sdk sdk) {
    return !JRubySdkUtil.isJRubySDK(sdk) &&
           !RubySdkUtil.isIronRuby(sdk) &&
           !RubySdkUtil.isMacRuby(sdk) &&
           !RubySdkUtil.isRubinius(sdk) &&
           !RubySdkUtil.isMaglev(sdk);
  }

  /**
   * Runs Bundler in a background console with progress and local-history tracking. On termination
   * it updates remote gem copies, refreshes content roots, gem roots and gemsets, rescans the
   * Gemfile, and runs postFlightAction only on exit code 0. Any exception during setup is shown to
   * the user as an error message.
   */
  private static void runBundler(final Module module,
                                 @NotNull final Sdk sdk,
                                 @Nullable final Runnable postFlightAction,
                                 @Nullable final VirtualFile customWorkingDirectory,
                                 final boolean askForSudo,
                                 final String... parameters)
  {
    try {
      // Unsaved editor changes, the Gemfile included, are written to disk first so Bundler reads
      // the current text.
      FileDocumentManager.getInstance().saveAllDocuments();

      final Ref<LocalHistoryAction> localHistoryAction = new Ref<>();

      final VirtualFile gemFile = BundlerUtil.getGemfile(module);
      final VirtualFile parent = gemFile != null ? gemFile.getParent() : null;
      // The working directory is the custom one, else the Gemfile's parent, else the module's
      // first content root; it can stay null when none of them exist.
      String path = customWorkingDirectory == null
                    ? parent != null ? VfsUtilCore.urlToPath(parent.getUrl()) : null
                    : customWorkingDirectory.getPath();

      final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
      if (path == null && contentRoots.length > 0) {
        path = contentRoots[0].getPath();
      }

      final ProcessListener listener = new ProcessAdapter() {
        @Override
        public void startNotified(@NotNull ProcessEvent event) {
          // Opens a local-history action named after the joined parameters, e.g. "bundle <script>
          // install"; it is closed in processTerminated.
          localHistoryAction.set(LocalHistory.getInstance().startAction("bundle " + StringUtil.join(parameters, " ")));
        }

        @Override
        public void processTerminated(@NotNull final ProcessEvent event) {
          // Gem paths are taken on the termination callback's thread, before the refresh work is
          // scheduled.
          final Set<String> paths = GemUtil.determineGemUrlsForSDK(sdk);

          RubyRemoteInterpreterManager.getInstance().updateGemsCopy(sdk, module, true);

          Runnable action = () -> {
            // The module may be disposed by the time the action runs; everything is then skipped.
            if (module.isDisposed()) return;
            for (VirtualFile root : contentRoots) {
              if (root != null) {
                root.refresh(false, true);
              }
            }
            GemManager.getInstance().softRefreshRoots(sdk, paths);
            RbenvGemsetManager.refreshAttachedGemsetSdks(module);

            if (gemFile != null && !ApplicationManager.getApplication().isUnitTestMode()) {
              GemRequirementsChangeWatcher.getInstance(module).addFileScan(gemFile);
            }

            // All refreshes happen whatever the exit code; only postFlightAction needs success.
            if (postFlightAction != null && event.getExitCode() == 0) {
              postFlightAction.run();
            }
            
            GemManager.updateGemset(module);
          };

          // In unit-test mode the refresh is queued with invokeLater; otherwise runAndWait blocks
          // here so the refresh ends before local history is finished.
          if (ApplicationManager.getApplication().isUnitTestMode()) {
            ApplicationManager.getApplication().invokeLater(action);
          }
          else {
            WriteAction.runAndWait(() -> action.run());
          }

          // Closes the action opened in startNotified and clears the Ref.
          localHistoryAction.get().finish();
          localHistoryAction.set(null);
        }
      };

      String title = module.getName() + ": bundler";
      // HTTP_PROXY takes the same URL that gem gets as --http-proxy; Bundler-specific variables
      // are added only when a Gemfile was found.
      final HashMap<String, String> additionalEnvs = new HashMap<>();
      final String proxy = getCurrentHttpProxy();
      if (proxy != null) {
        additionalEnvs.put("HTTP_PROXY", proxy);
      }
      if (gemFile != null) {
        BundlerUtil.addBundlerEnvironment(additionalEnvs, sdk, module, gemFile);
      }
      final MergingCommandLineArgumentsProvider provider =
        new MergingCommandLineArgumentsProvider(parameters, null, null, additionalEnvs, sdk);

      // The listener, environment and parameters are handed to a background task with progress,
      // with askForSudo passed through.
      RubyScriptRunner.runRubyScriptInConsole(listener, null, null, ConsoleRunner.ProcessLaunchMode.BACKGROUND_TASK_WITH_PROGRESS,
                                              title, provider, null, path, sdk, module, null, askForSudo);
    }
    catch (Exception exp) {
      RunnerUtil.showErrorMessage(RModuleUtil.getInstance().getProject(module), "Error running ", exp);
    }
  }

  /**
   * On Windows it reads Console's non-public static encoding() by reflection and re-decodes the
   * UTF-8 bytes of the text with that charset. Any failure on that path returns the text
   * unchanged, and other systems return it as is.
   */
  private static String convertFromConsoleEncoding(final String running) {
    if (SystemInfo.isWindows) {
      try {
        final Method encoding = Console.class.getDeclaredMethod("encoding");
        encoding.setAccessible(true);
        return new String(running.getBytes(StandardCharsets.UTF_8), (String)encoding.invoke(null));
      }
      catch (Exception e) {
        return running;
      }
    }

    return running;
  }

  /**
   * A notification whose links open the gemspec named in the href and move the caret to the first
   * occurrence of the attribute in that file.
   */
  static class InvalidGemsNotification extends Notification {
    InvalidGemsNotification(@NotNull final String groupDisplayId, @NotNull final String title, @NotNull final String content,
                            @NotNull final NotificationType type,
                            @NotNull final Project project) {
      super(groupDisplayId, title, content, type, new NotificationListener() {
        public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
          // The description is the href written by parseInvalidGemspec, "path attribute".
          String description = event.getDescription();
          final GemspecError error = new GemspecError(description);

          // If the description contains no space, the path is null.
          String gemspecPath = FileUtil.toCanonicalPath(error.getPath());
          File gemspecFile = new File(gemspecPath);
          // Nothing happens when the canonical path is not found in the local file system.
          final VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(gemspecFile);

          if (file != null) {
            final OpenFileDescriptor descriptor = new OpenFileDescriptor(project, file);
            final Editor editor = FileEditorManager.getInstance(project).openTextEditor(descriptor, true);

            final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile != null) {
              final String fileText = psiFile.getText();
              String attribute = error.getAttribute();
              // indexOf finds the first textual occurrence of the attribute name anywhere in the
              // file, which is not always its definition; the caret moves only when the editor
              // opened.
              final int index = fileText.indexOf(attribute);
              if (index > 0 && editor != null) {
                editor.getCaretModel().moveToOffset(index);
              }
            }
          }
        }
      });
    }
  }

  /**
   * Carries a gemspec path and attribute between parseInvalidGemspec, which writes them into a
   * link, and the link handler, which reads them back.
   */
  static class GemspecError {
    private String myPath;
    private String myAttribute;

    /**
     * Used with the regex groups, so both values are set as matched.
     */
    GemspecError(String path, String attribute) {
      myPath = path;
      myAttribute = attribute;
    }
    /**
     * Parses "path attribute" from a link description, splitting at the last space. A description
     * without a space leaves both fields null.
     */
    GemspecError(String eventDescription) {
      // Splitting at the last space keeps spaces inside the path: "/a b/x.gemspec date" gives path
      // "/a b/x.gemspec" and attribute "date". A space only at index 0 also leaves both fields
      // null.
      int index = eventDescription.lastIndexOf(' ');
      if (index > 0) {
        myPath = eventDescription.substring(0, index);
        myAttribute = eventDescription.substring(index + 1);
      }
    }
    public String getPath() {
      return myPath;
    }

    public String getAttribute() {
      return myAttribute;
    }
  }

}
