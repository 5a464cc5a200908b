/*
 * Adds RVM support to the Ruby version manager machinery. It lists installed rubies and gemsets
 * through `rvm list gemsets strings` and runs commands as `rvm <id> do ...`. It also rebuilds RVM
 * SDK data from older XML attributes. The nested RvmEnvironment finds the rubies and gems
 * directories by running ruby under the default RVM ruby and reading its environment. When RVM
 * does not report those paths, it infers them from each other or from where the rvm executable
 * sits.
 */
package org.jetbrains.plugins.ruby.version.management.rvm;

import com.intellij.execution.ExecutionModes;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.AtomicNullableLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyRunnerExecutionContext;
import org.jetbrains.plugins.ruby.version.management.RubySdkInfo;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandlerBase;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;

public class RvmVersionManagerHandler extends RubyVersionManagerHandlerBase<RvmSdkData> {
  private static final Logger LOG = Logger.getInstance(RvmVersionManagerHandler.class);

  /**
   * Attribute names read only by doLoadLegacy from older SDK XML.
   */
  @NonNls
  private static final String IS_RVM_SDK = "IS_RVM_SDK";
  @NonNls
  private static final String RVM_GEMSET_NAME = "RVM_GEMSET_NAME";
  @NonNls
  private static final String RVM_IGNORE_GLOBAL = "RVM_IGNORE_GLOBAL";
  /**
   * Keys looked up in the environment map that compute parses from the RVM ruby's output.
   */
  private static final String RVM_PATH = "rvm_path";
  private static final String RVM_RUBIES_PATH = "rvm_rubies_path";
  private static final String RVM_GEMS_PATH = "rvm_gems_path";
  private static final String RVM_GEMS_DIRECTORY = "gems";
  private static final String RVM_RUBIES_DIRECTORY = "rubies";

  /**
   * Distribution id that compute runs ruby under to read the RVM environment.
   */
  static final String RVM_DEFAULT_RUBY = "default";

  /**
   * Extra directories searched for the rvm executable, in this order; the first entry uses the
   * home-directory tilde form.
   */
  static final List<String> RVM_SEARCH_PATHS_LIST = Arrays.asList("~/.rvm/bin", "/usr/local/rvm/bin", "/usr/share/rvm/bin", "/opt/rvm/bin");

  @Override
  protected @NotNull
  List<String> getAdditionalPathsToSearch() {
    return RVM_SEARCH_PATHS_LIST;
  }

  @Override
  public @NotNull
  String getVersionManagerExecutableName() {
    return "rvm";
  }

  @Override
  public @NotNull RvmSdkData createAdditionalData() {
    return new RvmSdkData(this);
  }

  @Override
  protected @NotNull List<String> processAvailableDistributionsOutput(@NotNull final List<String> rawOutput) {
    // Drops null lines and every gemset ending in "@global", so "ruby-2.7.0@global" is removed
    // while "ruby-2.7.0" and "ruby-2.7.0@rails" are kept.
    return ContainerUtil.filter(rawOutput, s -> s != null && !StringUtil.endsWith(s, "@global"));
  }

  @Override
  protected @NotNull List<String> getAvailableDistributionsCommands(@NotNull RubyRunner runner, @NotNull String versionManagerPath) {
      return Arrays.asList(versionManagerPath, "list", "gemsets", "strings");
  }

  @Override
  protected @Nullable RubyVersionManagerSdkData doLoadLegacy(@NotNull Element rootElement, @NotNull final String interpreterPath) {
    final String isRvmElement = rootElement.getAttributeValue(IS_RVM_SDK);
    final String rvmGemset = rootElement.getAttributeValue(RVM_GEMSET_NAME);
    // Treated as RVM data when IS_RVM_SDK parses as true (any case of "true") or when a gemset
    // attribute is present at all, even if IS_RVM_SDK says false; otherwise null is returned.
    if ((isRvmElement != null && Boolean.valueOf(isRvmElement)) || rvmGemset != null) {
      final RvmSdkData rvmSdkAdditionalData = createAdditionalData().withDistributionId(getVersionFromInterpreterPath(interpreterPath), rvmGemset);
      // A missing RVM_IGNORE_GLOBAL attribute defaults to "false", and any value other than a
      // case-insensitive "true" also yields false.
      rvmSdkAdditionalData.withRVMIgnoreGlobalGemset(Boolean.valueOf(rootElement.getAttributeValue(RVM_IGNORE_GLOBAL, "false")));

      return rvmSdkAdditionalData;
    }

    return null;
  }

  @NotNull
  @Override
  public RvmSdkData createAdditionalData(@NotNull final RubySdkInfo sdkInfo) {
    // The distribution id is the interpreter home directory's name; a home ending in
    // "rubies/ruby-3.1.2" gives "ruby-3.1.2", paired with the SDK's gemset.
    return super.createAdditionalData(sdkInfo).withDistributionId(sdkInfo.getInterpreterHome().getName(), sdkInfo.getGemSet());
  }

  @Override
  protected @NotNull List<String> patchCommands(@NotNull RubyRunner rubyRunner, @NotNull String versionManagerPath, @NotNull String distributionId, @NotNull List<String> commandsToPatch, @NotNull Map<String, String> env) {
    // Prefixes the commands, so ["rake", "test"] with id "ruby-3.1.2@rails" becomes ["<rvm path>",
    // "ruby-3.1.2@rails", "do", "rake", "test"] before the runner turns it into its command
    // sequence; env is not used here.
    return rubyRunner.getCommandsSequence(ContainerUtil.concat(Arrays.asList(versionManagerPath, distributionId, "do"), commandsToPatch));
  }

  public static @NotNull RvmVersionManagerHandler getInstance() {
    // Throws NullPointerException if no registered handler is an RvmVersionManagerHandler.
    return Objects.requireNonNull((RvmVersionManagerHandler)RubyVersionManagerHandler.findHandler(o -> o instanceof RvmVersionManagerHandler));
  }

  /**
   * Holds the rubies and gems directories that compute resolved. compute puts both keys into the
   * map before calling the constructor.
   */
  static final class RvmEnvironment {
    private final @NotNull String myRubiesPath;
    private final @NotNull String myGemsPath;
    /**
     * Resolved on the first getRubiesVirtualFile call and reused afterwards; the false argument
     * looks the directory up without refreshing the virtual file system, so the result can be
     * null.
     */
    private final AtomicNullableLazyValue<VirtualFile> myRubiesVirtualFileProvider =
      AtomicNullableLazyValue.createValue(() -> VfsUtil.findFileByIoFile(new File(getRubiesPath()), false));

    RvmEnvironment(@NotNull Map<String, String> rvmEnvironment) {
      myRubiesPath = rvmEnvironment.get(RVM_RUBIES_PATH);
      myGemsPath = rvmEnvironment.get(RVM_GEMS_PATH);
    }

    @NotNull
    String getRubiesPath() {
      return myRubiesPath;
    }

    @NotNull
    String getGemsPath() {
      return myGemsPath;
    }

    @Nullable
    VirtualFile getRubiesVirtualFile() {
      return myRubiesVirtualFileProvider.getValue();
    }

    @Contract("null, _ -> null")
    static @Nullable RvmEnvironment compute(@Nullable Path pathToRvm, final @NotNull RubyRunner runner) {
      if (pathToRvm == null) {
        return null;
      }
      try {
        LOG.debug("Getting rvm environment from " + pathToRvm.toString());
        // The ruby one-liner prints each variable as key=value followed by a NUL byte, so values
        // that contain newlines still split correctly on "\0" below.
        GeneralCommandLine baseCommandLine = new GeneralCommandLine(pathToRvm.toString(),
                                                                    RVM_DEFAULT_RUBY,
                                                                    "do",
                                                                    "ruby", "-e",
                                                                    "ENV.each{|k,v| print %Q<#{k}=#{v}\\0>}");
        final ExecutionModes.SameThreadMode executionMode =
          new ExecutionModes.SameThreadMode(false,
                                            RBundle.message("version.manager.rvm.fetching.environment"),
                                            RubyRunner.DEFAULT_EXECUTION_TIMEOUT);

        executionMode.addProcessListener(RubyRunner.CLOSE_INPUT_ADAPTER);

        // The command line is flattened to a single string and run through a shell built by the
        // runner, in the same thread with the default timeout.
        final RubyRunnerExecutionContext context = RubyRunnerExecutionContext
          .create(runner.wrapWithShell(true, false, baseCommandLine.getCommandLineString()))
          .withExecutionMode(executionMode);
        final ProcessOutput processOutput = runner.execute(context);
        // This assert is checked only when assertions are enabled; a null result would otherwise
        // cause a NullPointerException that the catch below turns into null.
        assert processOutput != null;
        if (processOutput.getExitCode() != 0) {
          LOG.warn("Error getting rvm environment from script, error code " + processOutput.getExitCode() +
                   "; STDOUT: " + processOutput.getStdout() +
                   "; STDERR: " + processOutput.getStderr());
          return null;
        }
        Map<String, String> rvmEnvironment =
          EnvironmentUtil.parseEnv(processOutput.getStdout().split("\0"));

        // Check that RVM_GEMS_PATH and RVM_RUBIES_PATH env variables are present in the rvm environment
        // and try to infer their values from each other
        String rvmGemsPath = rvmEnvironment.get(RVM_GEMS_PATH);
        String rvmRubiesPath = rvmEnvironment.get(RVM_RUBIES_PATH);
        final String rvmPath = rvmEnvironment.get(RVM_PATH);

        // rvm_rubies_path inference attempt
        if (StringUtil.isEmpty(rvmRubiesPath) && StringUtil.isNotEmpty(rvmPath)) {
          rvmRubiesPath = FileUtil.toSystemIndependentName(Paths.get(rvmPath).resolve(RVM_RUBIES_DIRECTORY).toString());
          LOG.warn(RVM_RUBIES_PATH + "(" + rvmRubiesPath + ") inferred from "
                           + RVM_PATH + "(" + rvmPath + ")");
          rvmEnvironment.put(RVM_RUBIES_PATH, rvmRubiesPath);
        }

        // rvm_gems_path inference attempt
        if (StringUtil.isEmpty(rvmGemsPath) && StringUtil.isNotEmpty(rvmRubiesPath)) {
          rvmGemsPath = FileUtil.toSystemIndependentName(
            Paths.get(rvmRubiesPath)
                 .getParent()
                 .resolve(RVM_GEMS_DIRECTORY)
                 .toString());
          LOG.warn(RVM_GEMS_PATH + "(" + rvmGemsPath + ") inferred from "
                           + RVM_RUBIES_PATH + "(" + rvmRubiesPath + ")");
          rvmEnvironment.put(RVM_GEMS_PATH, rvmGemsPath);
        }

        // As a last resort try to infer RVM_GEMS_PATH and RVM_RUBIES_PATH paths from
        // the script itself (we are assuming here that everything is stored under one folder)
        if (StringUtil.isEmpty(rvmRubiesPath) || StringUtil.isEmpty(rvmGemsPath)) {
          LOG.warn("RVM environment is not good:\n" + rvmEnvironment);
          LOG.warn("Inferring paths from the path to RVM " + pathToRvm);
          final Path binPath = pathToRvm.getParent();
          if (binPath == null) {
            LOG.warn("No bin path in " + pathToRvm.toString());
            return null;
          }

          final Path rvmRootPath = binPath.getParent();
          if (rvmRootPath == null) {
            LOG.warn("No rvm root path in " + pathToRvm.toString());
            return null;
          }

          rvmRubiesPath = FileUtil.toSystemIndependentName(rvmRootPath.resolve(RVM_RUBIES_DIRECTORY).toString());
          LOG.warn(RVM_RUBIES_PATH + "(" + rvmRubiesPath + ") inferred from path to rvm executable (" +
                   pathToRvm + ")");
          rvmEnvironment.put(RVM_RUBIES_PATH, rvmRubiesPath);

          rvmGemsPath = FileUtil.toSystemIndependentName(rvmRootPath.resolve(RVM_GEMS_DIRECTORY).toString());
          LOG.warn(RVM_GEMS_PATH + "(" + rvmGemsPath + ") inferred from path to rvm executable (" +
                   pathToRvm + ")");
          rvmEnvironment.put(RVM_GEMS_PATH, rvmGemsPath);
        }

        // At this point both path keys in the map hold non-empty values.
        return new RvmEnvironment(rvmEnvironment);
      }
      catch (Exception e) {
        // Any failure while running the process or parsing its output is logged and reported to
        // callers as a null environment.
        LOG.warn("Error getting rvm environment", e);
        return null;
      }
    }
  }
}
