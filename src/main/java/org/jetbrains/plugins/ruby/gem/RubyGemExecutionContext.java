/*
 * Finds and runs the executable script of a Ruby gem, in the context of either a module or a Ruby
 * SDK. The gem name is fixed at construction. The script name and version are set through fluent
 * setters that change this instance and return it. getScriptPath searches, in order, the Bundler
 * bin paths, the RVM main and global gem bins, the SDK gems bin folder and the interpreter
 * directory, then folders around the located gem. getScriptExecutionCommands turns the found path
 * into a command line, executeScript hands the context to RubyScriptExecutionContext, and the
 * static tryCreate and getScriptPath choose between module and SDK context depending on where the
 * gem is found.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PathMappingSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.context.RubyScriptExecutionContext;
import org.jetbrains.plugins.ruby.ruby.run.context.RubySdkAwareExecutionContext;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

/**
 * Execution context for any gem that has a script which could be discovered and executed
 */
public class RubyGemExecutionContext extends RubySdkAwareExecutionContext<RubyGemExecutionContext> {
  private static final Logger LOG = Logger.getInstance(RubyGemExecutionContext.class);
  /**
   * Shell names accepted by isBashScript at the end of a shebang line, either as a direct path
   * like "/bash" or as "/env bash".
   */
  private static final List<String> KNOWN_TERMINALS = Arrays.asList("bash", "sh", "zsh");
  private static final String BASH_EXECUTE_DIRECTIVE = "#!";
  /**
   * When the SDK gems bin folder starts with this prefix on macOS, the gem is treated as belonging
   * to the system Ruby, and MACOS_BUNDLED_RUBY_FRAMEWORK_GEMS_BIN_DIR is also searched.
   */
  private static final String MACOS_BUNDLED_RUBY_FRAMEWORK_MARKER = "/System/Library/Frameworks/Ruby.framework";
  private static final String MACOS_BUNDLED_RUBY_FRAMEWORK_GEMS_BIN_DIR = "/usr/bin";
  private static final String BIN = "bin";

  @NotNull private final String myGemName;
  /**
   * Null means the script has the gem's own name; see getGemScriptName.
   */
  @Nullable private String myGemScriptName;
  /**
   * Null is passed as is to the gem search calls in getScriptPath.
   */
  @Nullable private String myGemVersion;

  /**
   * Copies the three gem fields after super copies the base context state, so fluent setters on
   * the copy leave the source unchanged.
   */
  public RubyGemExecutionContext(@NotNull RubyGemExecutionContext source) {
    super(source);
    myGemName = source.myGemName;
    myGemScriptName = source.myGemScriptName;
    myGemVersion = source.myGemVersion;
  }

  public RubyGemExecutionContext(@NotNull Module module, @NotNull String gemName) {
    super(module);
    // StringUtil.isEmpty is true for both null and "", so either one fails here with
    // IllegalArgumentException.
    myGemName = validateGemName(gemName);
  }

  public RubyGemExecutionContext(@NotNull Sdk sdk, @NotNull String gemName) {
    super(sdk);
    myGemName = validateGemName(gemName);
  }

  @NotNull
  private static String validateGemName(@NotNull String gemName) {
    if (StringUtil.isEmpty(gemName)) {
      throw new IllegalArgumentException("Gem name can not be empty");
    }
    return gemName;
  }

  @NotNull
  public String getGemName() {
    return myGemName;
  }

  @NotNull
  public String getGemScriptName() {
    // For example, a context for gem "rails" with no script name looks for a script named "rails",
    // while withGemScriptName("rake") makes the lookup use "rake".
    return myGemScriptName != null ? myGemScriptName : myGemName;
  }

  @Nullable
  public String getGemVersion() {
    return myGemVersion;
  }

  @NotNull
  public RubyGemExecutionContext withGemScriptName(@Nullable String gemScriptName) {
    // Changes this instance in place instead of returning a copy, so every holder of this context
    // sees the new name; use the copy constructor to keep the original.
    myGemScriptName = gemScriptName;
    return this;
  }

  @NotNull
  public RubyGemExecutionContext withGemVersion(@Nullable String gemVersion) {
    myGemVersion = gemVersion;
    return this;
  }


  /**
   * Tries to discover path to the script that is being resolved using different approaches:
   * first the known bin directories of the sdk and module, then the bin directories related to the gem itself.
   *
   * @return path to the script inside rubygem or null if nothing was found
   */
  @Nullable
  public String getScriptPath() {
    final Sdk sdk = getRubySdk();
    final Module module = getModule();
    final String gemScriptName = getGemScriptName();
    final String gemName = getGemName();
    final String gemVersion = getGemVersion();

    // First searching in the current sdk and module
    LOG.debug("Discovering script path for ", this, "; sdk=", sdk, "; module=", module);
    // The insertion order into this list is the lookup priority, because the loop below returns
    // the first folder that contains the script.
    var binaryScriptsLookupFolders = new ArrayList<String>(4);
    // Bundler bin paths are collected inside a read action, which gives the callee the read lock
    // it needs to inspect module data.
    ReadAction.run(() -> BundlerUtil.addBundlerBinPaths(module, binaryScriptsLookupFolders));
    LOG.debug("Bundler bin paths: ", binaryScriptsLookupFolders);

    // We should also check paths from rvm configurations if we have it
    if (RVMSupportUtil.isRVMInterpreter(sdk)) {
      LOG.debug("Rvm sdk processing");
      final Pair<String, String> paths = RVMSupportUtil.determineMainAndGlobalGemPaths(sdk);
      if (paths != null) {
        // Either RVM gem path may be null, and only the non-null ones get a "/bin" folder added.
        if (paths.first != null) {
          binaryScriptsLookupFolders.add(paths.first + "/bin");
        }
        if (paths.second != null) {
          binaryScriptsLookupFolders.add(paths.second + "/bin");
        }
      }
      LOG.debug("Rvm ends with ", binaryScriptsLookupFolders);
    }

    // Generic sdk gems binary directory
    final String gemEnvBinFolder = RubySdkUtil.getGemsBinFolderPath(sdk);
    binaryScriptsLookupFolders.add(gemEnvBinFolder);
    LOG.debug("Added gem env bin folder: ", gemEnvBinFolder);

    // Adding local interpreter dir as well
    // !!! Here we need to add interpreter path - not to gem, but to interpreter itself
    final RubyRunner runner = RubyRunner.notNullFrom(sdk);
    final String interpreterViewPath = RubySdkAdditionalData.getInterpreterDir(sdk);
    // The interpreter directory stored with the SDK can be in the runner's view, for example a
    // remote path, so it is mapped to a local path before being searched on disk.
    final String localInterpreterPath = runner.addDefaultMappings(null).convertToLocal(interpreterViewPath);
    binaryScriptsLookupFolders.add(localInterpreterPath);
    LOG.debug("Added interpreter dir ", interpreterViewPath, " as ", localInterpreterPath);

    // For all secondary lookup directories attempt to find the corresponding script
    for (String binFolder : binaryScriptsLookupFolders) {
      LOG.debug("Looking for ", gemScriptName, " in ", binFolder);
      final String scriptPathBySdkBin = GemUtil.findExecutableRubyScriptPath(gemScriptName, binFolder);
      if (scriptPathBySdkBin != null) {
        LOG.debug("Found ", scriptPathBySdkBin);
        return scriptPathBySdkBin;
      }
    }
    LOG.debug("Not found in bin directories");

    // Try to find a gem specified and resolve bin path in:
    //
    // 1. ${gemDir}/../../bin
    // 2. /usr/bin for the ruby bundled into macOS
    // 3. ${gemDir}/bin
    GemInfo gem = module != null ? GemSearchUtil.findGemEx(module, gemName, gemVersion) : null;
    gem = gem == null ? GemSearchUtil.findGem(module, sdk, gemName, gemVersion) : gem;
    LOG.debug("Target gem is: ", gem);
    if (gem != null && gem.isValid()) {
      VirtualFile gemDir = gem.getFile();
      assert gemDir != null;
      LOG.debug("Gem dir is ", gemDir);
      // Two levels above the gem directory is the gems home, so for example <home>/gems/foo-x
      // resolves to <home>/bin; findChild gives null if that folder is absent.
      VirtualFile binDirectory = gemDir.getParent().getParent().findChild(BIN);
      LOG.debug("Gem bin dir is ", binDirectory);
      String scriptGemsRootInBinDir = GemUtil.findScriptInBinDir(gemScriptName, binDirectory);
      if (scriptGemsRootInBinDir != null) {
        LOG.debug("Found ", scriptGemsRootInBinDir);
        return scriptGemsRootInBinDir;
      }

      // Runs only on macOS, and only when the SDK gems bin folder is under the system Ruby
      // framework.
      if (SystemInfo.isMac && gemEnvBinFolder.startsWith(MACOS_BUNDLED_RUBY_FRAMEWORK_MARKER)) {
        LOG.debug("Checking macOs bundler ruby");
        // Try hard to gems bundled into MacOS
        VirtualFile usrBinFolder = LocalFileSystem.getInstance().findFileByPath(MACOS_BUNDLED_RUBY_FRAMEWORK_GEMS_BIN_DIR);
        String macOSBundledRubyGemsBinDir = GemUtil.findScriptInBinDir(gemScriptName, usrBinFolder);
        if (macOSBundledRubyGemsBinDir != null) {
          LOG.debug("Macos bundled ruby gems bin dir: ", macOSBundledRubyGemsBinDir);
          return macOSBundledRubyGemsBinDir;
        }
        LOG.debug("No bundled ruby gems bin dir");
      }

      VirtualFile gemRootBinDir = gemDir.findChild(BIN);
      if (gemRootBinDir != null) {
        LOG.debug("Got bin dir inside gem itself: ", gemRootBinDir);
        // This is the last fallback: its result is returned even when it is null, so no later
        // search runs.
        return GemUtil.findScriptInBinDir(gemScriptName, gemRootBinDir);
      }
      LOG.debug("No bin directory in the gem itself");
      LOG.debug("Nothing found");
    } else {
      LOG.debug("Null or invalid");
    }

    return null;
  }

  /**
   * Produces execution arguments list to launch stub of the gem.
   *
   * @return list of arguments for process runner (that includes interpreter)
   */
  @Nullable
  public String[] getScriptExecutionCommands() throws ExecutionException {
    try {
      final Sdk rubySdk = getRubySdk();
      // SDK validation errors and the missing-script error below are both caught at the end, shown
      // in an error dialog and turned into a null result.
      RunnerUtil.validateSDK(rubySdk);
      final String scriptPath = getScriptPath();
      if (scriptPath == null) {
        String msg = RBundle.message("execution.error.no.executable.cmd.for.gem.name", getGemName(), getGemScriptName());
        throw new ExecutionException(msg);
      } else {
        final List<String> result = new ArrayList<>();
        final RubyVersionManagerHandler rubyVersionManagerHandler = RubyVersionManagerHandler.notNullFrom(rubySdk);

        // Shims-based version managers don't get the interpreter in the command line
        if (!ShimsBasedVersionManagerHandler.is(rubyVersionManagerHandler)) {
          result.add(RubySdkAdditionalData.getInterpreterPathFor(rubySdk));
        }

        // Mappings come from the SDK runner for this module, the same kind of mapping
        // getScriptPath used to turn the interpreter dir into a local path.
        final PathMappingSettings mappingSettings = RubySdkAdditionalData.notNullFrom(rubySdk).getRunner(getModule()).addDefaultMappings(null);
        // The version manager first adjusts the local script path, and the result is then
        // converted back to the runner's path view for the command line.
        result.add(mappingSettings.convertToRemote(rubyVersionManagerHandler.getAdjustedGemScriptPathForExecution(scriptPath)));
        return ArrayUtilRt.toStringArray(result);
      }
    }
    catch (ExecutionException e) {
      RunnerUtil.showExecutionErrorDialog(e);
      return null;
    }
  }

  @Nullable
  public ProcessOutput executeScript() throws ExecutionException {
    // Module-bound contexts run under the Bundler preprocessor so the module's bundle applies, but
    // the bundler gem itself is launched without it.
    if (hasModule() && !"bundler".equals(myGemName)) {
      withCommandLinePreprocessor(BundlerUtil.getBundlerPreprocessor(getRubySdk(), getModule()));
    }

    final RubyScriptExecutionContext executionContext = RubyScriptExecutionContext.create(this);
    // Null when RubyScriptExecutionContext.create can't build a context from this one; otherwise
    // the script's output is returned.
    return executionContext == null ? null : executionContext.executeScript();
  }

  public static RubyGemExecutionContext create(@NotNull Sdk sdk, @NotNull String gemName) {
    return new RubyGemExecutionContext(sdk, gemName);
  }

  @Override
  public String toString() {
    // This is the text that shows up in the debug logs of getScriptPath.
    return "RubyGemExecutionContext{" +
           "myGemName='" + myGemName + '\'' +
           ", myGemScriptName='" + myGemScriptName + '\'' +
           ", myGemVersion='" + myGemVersion + '\'' +
           '}';
  }

  @Nullable
  public static String getScriptPath(@Nullable Sdk sdk, @Nullable Module module, @NotNull String gemName) {
    // A null script name makes the lookup use the gem name.
    return getScriptPath(sdk, module, gemName, null);
  }

  @Nullable
  public static RubyGemExecutionContext tryCreate(@Nullable Sdk sdk, @Nullable Module module, @NotNull String gemName) {
    // The module context wins when the gem is found in the module, but inside the read action it
    // is dropped (null) unless sdk is a Ruby SDK or the module has one.
    if (module != null && GemSearchUtil.findGem(module, gemName) != null) {
      LOG.debug("Found gem in module context ", gemName, " module ", module);
      return ReadAction.compute(() -> {
        if (!RubySdkUtil.isRubySDK(sdk) && RModuleUtil.getInstance().findRubySdkForModule(module) == null) {
          return null;
        }

        return new RubyGemExecutionContext(module, gemName);
      });
    } else
    if (sdk != null && GemSearchUtil.findGem(null, sdk, gemName) != null) {
      LOG.debug("Found gem in sdk context ", gemName, " sdk ", sdk);
      RubyGemExecutionContext context = new RubyGemExecutionContext(sdk, gemName);
      return module == null ? context : context.withProject(module.getProject());
    }

    LOG.debug("Could not find a ", gemName, " in the context of ", sdk, " and ", module);
    return null;
  }

  /**
   * Only on Unix; it reads the script and checks the first non-empty line, which must start with
   * "#!" and end in a known shell. For example, "#!/usr/bin/env zsh" gives true and
   * "#!/usr/bin/env ruby" gives false; a missing file, an IOException or a non-Unix system gives
   * false.
   */
  private static boolean isBashScript(@NotNull String scriptPath) {
    if (SystemInfo.isUnix) {
      final VirtualFile scriptFile = LocalFileSystem.getInstance().findFileByPath(scriptPath);
      if (scriptFile != null) {
        try {
          final String fileText = VfsUtilCore.loadText(scriptFile);
          // Only the first 300 characters are split into lines, so a shebang cut at that limit
          // won't match any shell ending.
          final String fileTextHead = fileText.substring(0, Math.min(300, fileText.length()));
          final String[] lines = StringUtil.splitByLines(fileTextHead.trim());
          if (lines.length > 0) {
            for (String line : lines) {
              if (StringUtil.isEmpty(line)) {
                continue;
              }

              if (!line.trim().startsWith(BASH_EXECUTE_DIRECTIVE)) {
                return false;
              }

              for (String terminal : KNOWN_TERMINALS) {
                if (line.endsWith("/" + terminal) || line.endsWith("/env " + terminal)) {
                  return true;
                }
              }
              // Only the first non-empty line is checked
              return false;
            }
          }
        } catch (IOException e) {
          // Not a bash script
        }
      }
    }

    return false;
  }

  @Nullable
  public static String getScriptPath(@Nullable Sdk sdk, @Nullable Module module, @NotNull String gemName, @Nullable String gemScriptName) {
    LOG.debug("Looking for a script: gemName=", gemName, "; gemScriptName=", gemScriptName, "; sdk=", sdk, "; module=", module);
    RubyGemExecutionContext gemExecutionContext = tryCreate(sdk, module, gemName);
    LOG.debug("Created context: ", gemExecutionContext);
    // A null gemScriptName still resets any earlier name, so the lookup falls back to the gem
    // name.
    return gemExecutionContext == null ? null : gemExecutionContext.withGemScriptName(gemScriptName).getScriptPath();
  }

  @Override
  @NotNull
  protected RubyGemExecutionContext self() {
    // Lets the fluent setters inherited from the base class return this concrete type, so chains
    // like withProject keep RubyGemExecutionContext.
    return this;
  }
}
