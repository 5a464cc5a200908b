package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NullableConsumer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.RubyGemsEnvironment;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.run.RubyLocalRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.implementation.RubyImplementationHandler;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkDataBase;
import org.jetbrains.plugins.ruby.version.management.SdkRefresher;
import org.jetbrains.plugins.ruby.version.management.system.RubySystemVersionManagerHandler;

/**
 * The Ruby SDK type: an SDK's home is the path of its interpreter executable.
 */
public class RubySdkType extends SdkType {
  private static final Logger LOG = Logger.getInstance(RubySdkType.class);
  @NonNls private static final String RUBY_SDK = "RUBY_SDK";
  @NonNls private static final String BUILTINS = "builtins.rb";

  /** Validation messages are only logged. */
  public static final NullableConsumer<String> DEFAULT_SDK_VALIDATION_CALLBACK = message -> {
    if (message != null) LOG.warn(message);
  };

  /**
   * Used only when no RubySdkType is registered. It is created lazily under the class lock.
   */
  private static RubySdkType ourInstance;

  public RubySdkType() {
    this(RUBY_SDK);
  }

  protected RubySdkType(@NotNull final String name) {
    super(name);
  }

  @NotNull
  public static RubySdkType getInstance() {
    // A registered instance is always preferred, so once registration exists the fallback is no
    // longer returned.
    final RubySdkType registered = findInstance(RubySdkType.class);
    if (registered != null) return registered;
    synchronized (RubySdkType.class) {
      if (ourInstance == null) ourInstance = new RubySdkType();
      return ourInstance;
    }
  }

  /** The name of the interpreter's executable, without extension. */
  @NonNls
  @NotNull
  public String getRubyExecutable() {
    return "ruby";
  }

  @Override
  @Nullable
  public String suggestHomePath() {
    // Only the IDE process's PATH is searched, and the first valid entry wins.
    final String path = System.getenv("PATH");
    if (path == null) return null;
    for (String dir : path.split(File.pathSeparator)) {
      // Only the plain name is tried in each folder ("ruby", or "ruby.exe" on Windows), though
      // isValidInterpreter also accepts names like "ruby-2.7.1".
      final File candidate = new File(dir, executableName(SystemInfo.isWindows));
      if (isValidSdkHome(candidate.getPath())) return candidate.getPath();
    }
    return null;
  }

  @Override
  public boolean isValidSdkHome(final String path) {
    return isValidSdkHome(path, true);
  }

  /**
   * @param checkFile whether the interpreter must be a file on disk; without it only its name is
   *                  checked, as for the made-up homes of mock SDKs
   */
  public boolean isValidSdkHome(final String path, final boolean checkFile) {
    if (path == null) return false;
    // the home of a remote SDK names its connection and its interpreter there, no file here
    if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(path)) return true;
    final File file = new File(path);
    // With checkFile false, a path that does not exist passes if its name is valid.
    return (!checkFile || file.isFile()) && isValidInterpreter(file, SystemInfo.isWindows);
  }

  /** Whether the file is named as this type's interpreter on the given system. */
  public boolean isValidInterpreter(@NotNull final File interpreter, final boolean isWindows) {
    final String name = interpreter.getName();
    // On Windows a ".exe" or ".bat" suffix is stripped first, so "ruby.exe" becomes "ruby".
    // Elsewhere "ruby.exe" is rejected.
    final String base = isWindows && (name.endsWith(".exe") || name.endsWith(".bat")) ? name.substring(0, name.length() - 4) : name;
    // Accepted: "ruby", "ruby-" plus anything ("ruby-2.7.1"), or "ruby" followed by digits and
    // dots ("ruby2.7"). quote keeps the executable name literal in the pattern.
    return base.equals(getRubyExecutable()) || base.startsWith(getRubyExecutable() + "-") ||
           base.matches(java.util.regex.Pattern.quote(getRubyExecutable()) + "[0-9.]+");
  }

  private String executableName(final boolean isWindows) {
    return getRubyExecutable() + (isWindows ? ".exe" : "");
  }

  @Override
  public String suggestSdkName(final String currentSdkName, final String sdkHome) {
    // Runs the interpreter to read its version. When that fails, the type's presentable name is
    // the suggestion.
    final String version = getVersionString(sdkHome);
    return version != null ? version : getPresentableName();
  }

  @Override
  public String getPresentableName() {
    return "Ruby SDK";
  }

  @Override
  @Nullable
  public String getVersionString(final String sdkHome) {
    // a remote SDK's home is no program here: its version comes with its data
    if (sdkHome == null || RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdkHome)) return null;
    try {
      // Starts the interpreter as a local process. A failure to run it is only logged and leaves
      // the version unknown.
      return RubyVersionUtil.getFullVersion(RubyLocalRunner.getRunner(null), sdkHome, true);
    }
    catch (ExecutionException e) {
      LOG.info(e);
      return null;
    }
  }

  @Override
  public void saveAdditionalData(final SdkAdditionalData additionalData, final Element additional) {
    if (additionalData instanceof RubySdkAdditionalData) {
      ((RubySdkAdditionalData)additionalData).save(additional);
    }
  }

  @Override
  public SdkAdditionalData loadAdditionalData(final Sdk currentSdk, final Element additional) {
    final RubySdkAdditionalData data = new RubySdkAdditionalData();
    final String home = currentSdk.getHomePath();
    // An SDK without a home loads its data against an empty home path.
    data.load(additional, home != null ? home : "");
    return data;
  }

  /**
   * Gives a local SDK its Ruby data (version, language level, the interpreter's RbConfig and gem
   * roots) and its library roots: the gems, the interpreter's load path and the stubs. A remote SDK
   * gets its data from the configurator of its kind, which reads them on its host.
   */
  @Override
  public void setupSdkPaths(final Sdk sdk) {
    RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
      try {
        // A configuration failure becomes an unchecked exception before any root is changed.
        RubySdkConfigurator.from(data).initSdk(sdk);
      }
      catch (RubySdkConfigurationException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }
      final SdkModificator modificator = sdk.getSdkModificator();
      modificator.setVersionString(data.getNormalizedVersionString());
      // The class roots are replaced wholesale, so roots added by hand are dropped.
      modificator.removeRoots(OrderRootType.CLASSES);
      for (String url : data.buildSdkLoadPath(sdk)) {
        modificator.addRoot(url, OrderRootType.CLASSES);
      }
      modificator.commitChanges();
      return;
    }
    // A local SDK without Ruby data gets the system version manager's data. It is committed at
    // once, so the SDK holds it before the interpreter is queried below.
    if (data == null) {
      data = new RubySdkAdditionalData()
        .withVersionManagerSdkAdditionalData(RubySystemVersionManagerHandler.getInstance().createAdditionalData());
      // A recorded version is preferred. Otherwise the interpreter is run to get one.
      final String version = sdk.getVersionString() != null ? sdk.getVersionString() : getVersionString(sdk.getHomePath());
      data.setNormalizedVersionString(version);
      data.setLanguageLevel(RubyVersionUtil.extractLanguageLevelFromVersion(version));
      final SdkModificator modificator = sdk.getSdkModificator();
      modificator.setSdkAdditionalData(data);
      modificator.commitChanges();
    }
    final String interpreterPath = data.getInterpreterPath(sdk);
    // A gems bin folder that is already set is kept.
    if (data.getGemsBinDirectory() == null) data.setGemsBinDirectory(data.computeInterpreterDir(interpreterPath));
    // Reads the interpreter's configuration before the load path is built from the data below.
    RbConfig.init(data, interpreterPath);
    final SdkModificator modificator = sdk.getSdkModificator();
    // The gem folders are read from the current roots before those roots are removed below.
    // Swapping these steps would lose them.
    final List<String> gemsRoots = findGemsRoots(modificator);
    // The gem folders of every gem path the interpreter's RubyGems reports, besides the default one.
    for (String gemPath : RubyGemsEnvironment.getGemPaths(sdk)) {
      final File gems = new File(gemPath, "gems");
      final String url = VfsUtilCore.pathToUrl(gems.getPath());
      // Only existing folders not found already are added, compared by URL.
      if (gems.isDirectory() && !gemsRoots.contains(url)) gemsRoots.add(url);
    }
    data.setGemsRootUrls(gemsRoots);
    modificator.removeRoots(OrderRootType.CLASSES);
    for (String url : data.buildSdkLoadPath(sdk)) {
      modificator.addRoot(url, OrderRootType.CLASSES);
    }
    modificator.commitChanges();
  }

  /** The file of built-in classes' stubs, in the SDK's stubs folder. */
  @NonNls
  @NotNull
  public String getBuiltinsName() {
    return BUILTINS;
  }

  /** Whether the SDK's interpreter is still where its home says. */
  public boolean sdkHasValidPath(@NotNull final Sdk sdk) {
    final String home = sdk.getHomePath();
    // The home must be an existing file; a folder or a missing path is invalid.
    return home != null && new File(home).isFile();
  }

  /** Registers a local SDK for the interpreter, with the version manager's data. */
  @NotNull
  public Sdk createAndAddLocalSdk(@NotNull final VirtualFile rubyExecutable,
                                  @Nullable final RubyVersionManagerSdkDataBase<?> versionManagerData) {
    final String home = rubyExecutable.getPath();
    // A null version means the executable's name is the base of the SDK name.
    final String version = getVersionString(home);
    // A version manager's refresher names the SDKs of its Rubies ("rbenv: HOME"); others take the version.
    String baseName = version != null ? version : rubyExecutable.getPresentableName();
    // Refreshers are asked only when version manager data is given. The first non-null suggestion
    // wins.
    for (SdkRefresher refresher : versionManagerData == null ? List.<SdkRefresher>of() : SdkRefresher.getRefreshers()) {
      final String suggested = refresher.suggestSdkName(baseName, home, versionManagerData);
      if (suggested != null) {
        baseName = suggested;
        break;
      }
    }
    // If "ruby-2.7.1" is taken, this gives "ruby-2.7.1 (1)", then "ruby-2.7.1 (2)"; the number
    // always goes on the base, never stacks.
    final String name = suggestUniqueName(baseName);
    final ProjectJdkImpl sdk = new ProjectJdkImpl(name, this, home, version);
    final RubySdkAdditionalData data = new RubySdkAdditionalData().withVersionManagerSdkAdditionalData(versionManagerData);
    data.setNormalizedVersionString(version);
    data.setLanguageLevel(RubyVersionUtil.extractLanguageLevelFromVersion(version));
    data.setGemsBinDirectory(data.computeInterpreterDir(home));
    sdk.setSdkAdditionalData(data);
    // its RbConfig, gem folders, load path and stubs, as for an SDK made from a home the type suggests
    setupSdkPaths(sdk);
    // Changing the SDK table needs a write action.
    ApplicationManager.getApplication().runWriteAction(() -> ProjectJdkTable.getInstance().addJdk(sdk));
    return sdk;
  }

  private static String suggestUniqueName(@NotNull final String base) {
    String name = base;
    for (int i = 1; ProjectJdkTable.getInstance().findJdk(name) != null; i++) {
      name = base + " (" + i + ")";
    }
    return name;
  }

  @Nullable
  public static String getPlatform(@Nullable final Sdk sdk) {
    // Null for a null SDK or one without Ruby data.
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    return data != null ? data.getPlatform() : null;
  }

  /** Every registered Ruby SDK (of this type or one derived from it) whose interpreter exists. */
  @NotNull
  public static List<Sdk> getAllValidRubySdks() {
    final List<Sdk> result = new ArrayList<>();
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      if (RubySdkUtil.isSDKValid(sdk)) result.add(sdk);
    }
    return result;
  }

  public static boolean hasValidRubySdk() {
    return !getAllValidRubySdks().isEmpty();
  }

  /**
   * URLs of the gems' folders of the SDK: the gem folder of the interpreter's own gems and the
   * gem homes of the version manager, where they exist.
   */
  @NotNull
  public static List<String> findGemsRoots(@NotNull final SdkModificator sdkModificator) {
    // A class root inside an installed gem (<gem box>/gems/<name>-<version>/lib) gives its "gems" folder; with none,
    // the gem paths that RubyGems reports are used.
    final Set<String> result = new LinkedHashSet<>();
    // Read from the modificator, so changes not yet committed count.
    for (VirtualFile root : sdkModificator.getRoots(OrderRootType.CLASSES)) {
      // Climbs from each root to the first folder whose parent is named "gems" and keeps that
      // parent: ".../gems/rake-13.0/lib" gives ".../gems". A root with no such ancestor adds
      // nothing.
      for (VirtualFile dir = root; dir != null && dir.getParent() != null; dir = dir.getParent()) {
        if ("gems".equals(dir.getParent().getName())) {
          result.add(dir.getParent().getUrl());
          break;
        }
      }
    }
    // The set drops duplicates and keeps the roots' order. The copy is a mutable list, which
    // setupSdkPaths appends to.
    return new ArrayList<>(result);
  }

  /** Adds the URL of the SDK's stubs folder (shipped with the plug-in) when it exists. */
  public static void addRubyStubsUrls(@NotNull final Collection<String> urls, @NotNull final Sdk sdk) {
    final Path stubs = RubySdkUtil.getStubsDir(sdk);
    // Nothing is added when the SDK has no stubs folder or it is missing on disk.
    if (stubs != null && Files.isDirectory(stubs)) {
      urls.add(VfsUtilCore.pathToUrl(stubs.toString()));
    }
  }

  @Override
  public String toString() {
    // The type name, RUBY_SDK or JRUBY_SDK, not the presentable name.
    return getName();
  }
}
