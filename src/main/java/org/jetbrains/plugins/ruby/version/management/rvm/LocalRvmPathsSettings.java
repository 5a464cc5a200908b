/*
 * Locates the local RVM installation on Unix-like systems and derives its home, rubies folder,
 * gems folder and rvm executable from it. The home is found lazily, trying in turn the rvm_path
 * environment variable, /usr/share/rvm, ~/.rvm, then a fixed list of system paths; during that
 * search the installation type may change from single to multi-user or mixed mode. The gems and
 * interpreters lazy values call getRvmHome first, so the home, and with it the type, is settled
 * before computeGemsFolder reads the type. All lazy values are read through getLazyValueSafely,
 * which can return null instead of computing to avoid a read-action deadlock. Test-only setters
 * override the home, and tearDown restores default detection.
 */
package org.jetbrains.plugins.ruby.version.management.rvm;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.AtomicNullableLazyValue;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SystemProperties;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class LocalRvmPathsSettings implements RvmSettings {
  /**
   * A custom rvm_path starting with this prefix also triggers the multi-user or mixed-mode check.
   */
  public static final String SHARE_RVM_PATH = "/usr/share/rvm";
  private static final Logger LOG = Logger.getInstance(LocalRvmPathsSettings.class);

  /**
   * Fallback homes; one is accepted only when a rubies entry exists inside it.
   */
  private static final String[] KNOW_RVM_HOME_PATHS = {"/usr/local/rvm"};
  /**
   * Exact text searched for in ~/.rvmrc; finding it switches to mixed mode, where gems are taken
   * from ~/.rvm rather than from the home.
   */
  private static final String RVMRC_EXPORT_GEM_PATH = "export rvm_gems_path=\"${HOME}/.rvm/gems\"";

  /**
   * Each lazy value computes at most once per instance; tearDown replaces them to force a new
   * lookup.
   */
  private AtomicNullableLazyValue<VirtualFile> myRVMHomeProvider;
  /**
   * Test override; when set, getRvmHome returns it and detection never runs, so the installation
   * type stays as it was.
   */
  private VirtualFile myEnforcedRvmHome;

  /**
   * Changed only by doDecideMultiUserOrMixed, ensureMixedMode and tearDown; it stays SINGLE when
   * the home is ~/.rvm, the system-wide path or a custom path outside /usr/share/rvm.
   */
  private RVMInstallationType myRVMInstallationType = RVMInstallationType.SINGLE;
  private AtomicNullableLazyValue<VirtualFile> myGemsFolderProvider;
  private AtomicNullableLazyValue<VirtualFile> myInterpretersFolderProvider;
  /**
   * Test override that affects only getRvmHomePath, not getRvmHome or the folders derived from it.
   */
  private String myEnforcedRVMHomePath;

  public LocalRvmPathsSettings() {
    createLazyValues();
  }

  private void createLazyValues() {
    myRVMHomeProvider = AtomicNullableLazyValue.createValue(() -> computeRvmHome());
    myGemsFolderProvider = AtomicNullableLazyValue.createValue(() -> computeGemsFolder());
    myInterpretersFolderProvider = AtomicNullableLazyValue.createValue(() -> computeInterpretersFolder());
  }

  @Nullable
  public VirtualFile getRvmHome() {
    // The override wins; otherwise the cached detection result is returned, or null if detection
    // was skipped by getLazyValueSafely.
    return myEnforcedRvmHome != null ? myEnforcedRvmHome : getLazyValueSafely(myRVMHomeProvider);
  }

  @Nullable
  public VirtualFile getInterpretersFolder() {
    return getLazyValueSafely(myInterpretersFolderProvider);
  }

  /**
   * Setting this before the gems or interpreters folders are first read makes them resolve under
   * the given directory, because both are cached after their first read.
   */
  public void setRvmHome(@Nullable VirtualFile rvmHomeDir) {
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      throw new UnsupportedOperationException("This method is only for testing purposes");
    }
    myEnforcedRvmHome = rvmHomeDir;
  }

  @Nullable
  private VirtualFile computeInterpretersFolder() {
    // Reading the home here may itself trigger the home's lazy computation, nested inside this
    // one.
    VirtualFile rvmHome = getRvmHome();
    return rvmHome == null ? null : rvmHome.findChild("rubies");
  }

  @Nullable
  public VirtualFile getGemsFolder() {
    return getLazyValueSafely(myGemsFolderProvider);
  }

  @Nullable
  private static <T> T getLazyValueSafely(@NotNull AtomicNullableLazyValue<T> lazyValue) {
    if (RvmSdkRefresher.isInitialized()) return lazyValue.getValue();

    final Application application = ApplicationManager.getApplication();
    if (application.isDispatchThread() || !application.isReadAccessAllowed()) {
      return lazyValue.getValue();
    } else {
      LOG.warn("Potential ReadAction deadlock avoided.");
      return null;
    }
  }

  @Nullable
  public VirtualFile getRvmExecutable() {
    VirtualFile rvmHome = getRvmHome();
    if (rvmHome == null) return null;

    // Returns home/bin/rvm, or null if the home, a bin directory or the rvm entry is missing.
    VirtualFile rvmBin = rvmHome.findChild("bin");
    if (rvmBin != null && rvmBin.isDirectory()) {
      return rvmBin.findChild("rvm");
    }
    return null;
  }

  @Override
  @Nullable
  public String getRvmHomePath() {
    // Falls back to the path of getRvmHome, and is null when neither source gives a value.
    return myEnforcedRVMHomePath != null ? myEnforcedRVMHomePath : ObjectUtils.doIfNotNull(getRvmHome(), file -> file.getPath());
  }

  public void setRvmHomePath(@Nullable String path) {
    if (!ApplicationManager.getApplication().isUnitTestMode()) {
      throw new UnsupportedOperationException("This method is only for testing purposes");
    }
    myEnforcedRVMHomePath = path;
  }

  /**
   * Clears both overrides, replaces the cached lookups and resets the type, so the next access
   * detects everything again.
   */
  public void tearDown() {
    myEnforcedRvmHome = null;
    myEnforcedRVMHomePath = null;
    createLazyValues();
    myRVMInstallationType = RVMInstallationType.SINGLE;
  }

  public boolean isMixedMode() {
    return myRVMInstallationType == RVMInstallationType.MIXED_MODE;
  }

  /**
   * Sets MIXED_MODE and returns true only when ~/.rvmrc exists, can be read and contains the
   * export line as a substring; in every other case the type is left untouched.
   */
  private boolean ensureMixedMode() {
    VirtualFile userHome = VfsUtil.getUserHomeDir();
    if (userHome == null) return false;

    VirtualFile rvmrcFile = userHome.findChild(".rvmrc");
    if (rvmrcFile == null) return false;

    String rvmrcFileContent = RvmSdkRefresher.loadText(rvmrcFile);
    if (rvmrcFileContent != null && StringUtil.contains(rvmrcFileContent, RVMRC_EXPORT_GEM_PATH)) {
      myRVMInstallationType = RVMInstallationType.MIXED_MODE;
      return true;
    }
    return false;
  }

  @Nullable
  private VirtualFile computeGemsFolder() {
    // The installation type is only updated while the home is computed, so the home is computed
    // before the type is read.
    VirtualFile rvmHome = getRvmHome();
    // In mixed mode ~/.rvm/gems takes precedence; when ~/.rvm is missing or empty, or has no gems
    // child, the lookup falls back to gems under the home.
    if (isMixedMode()) {
      VirtualFile userHomeRVM = findUserHomeRVM();
      if (userHomeRVM != null) {
        VirtualFile gemFolder = userHomeRVM.findChild("gems");
        if (gemFolder != null) {
          return gemFolder;
        } else {
          LOG.warn("Cannot find gems folder for Mixed Mode installed RVM in " + SHARE_RVM_PATH);
        }
      }
    }
    return rvmHome == null ? null : rvmHome.findChild("gems");
  }

  /**
   * MULTI_USER is set first, so it remains the result when the .rvmrc check fails.
   */
  private void doDecideMultiUserOrMixed() {
    myRVMInstallationType = RVMInstallationType.MULTI_USER;
    ensureMixedMode();
  }

  @Nullable
  private VirtualFile computeRvmHome() {
    // Returning here also keeps determineCustomRvmPath from being called, since it throws on
    // Windows.
    if (SystemInfo.isWindows) {
      return null; //unsupported RVM
    }

    String customRVMPath = determineCustomRvmPath();
    if (customRVMPath != null) {
      String customRVMUrl = VirtualFileUtil.constructLocalUrl(customRVMPath);
      // The type is decided before the directory is looked up, so it can change even when the
      // custom home turns out to be missing.
      if (customRVMPath.startsWith(SHARE_RVM_PATH)) {
        doDecideMultiUserOrMixed();
      }
      // A custom path that cannot be found yields null; the other locations are not tried in that
      // case.
      VirtualFile rvmHome = VirtualFileManager.getInstance().refreshAndFindFileByUrl(customRVMUrl);
      if (rvmHome == null) {
        LOG.warn("Cannot find custom rvm home directory: " + customRVMPath);
      }
      return rvmHome;
    }

    // Without rvm_path, a non-empty shared folder wins over the user's ~/.rvm and implies a
    // multi-user or mixed install.
    VirtualFile rvmHome = findShareRVM();
    if (rvmHome != null) {
      doDecideMultiUserOrMixed();
      return rvmHome;
    }

    // A user-local install keeps the SINGLE type.
    rvmHome = findUserHomeRVM();
    if (rvmHome != null) {
      return rvmHome;
    }

    String systemWideRVMPath = determineNonLocalRvmPath();
    if (systemWideRVMPath != null) {
      LOG.info("System wide RVM detected: " + systemWideRVMPath);
      String systemWideRVMUrl = VirtualFileUtil.constructLocalUrl(systemWideRVMPath);
      rvmHome = VirtualFileManager.getInstance().refreshAndFindFileByUrl(systemWideRVMUrl);
      if (rvmHome == null) {
        LOG.warn("Cannot find rvm home directory: " + systemWideRVMPath);
      }
      return rvmHome;
    }

    LOG.info("RVM installation wasn't detected.");
    return null;
  }

  @Override
  public boolean isRvmSupportEnabled() {
    // Support needs Unix and an existing rubies directory, so a home without rubies counts as
    // disabled.
    if (!SystemInfo.isUnix) return false;

    final VirtualFile rvmInterpretersDir = getInterpretersFolder();
    return rvmInterpretersDir != null && rvmInterpretersDir.isDirectory();
  }


  public static LocalRvmPathsSettings getInstance() {
    // Returns the application-level service instance registered for this class.
    return ServiceManager.getService(LocalRvmPathsSettings.class);
  }

  @Nullable
  private static VirtualFile findShareRVM() {
    String sharedPath = FileUtil.toSystemIndependentName(SHARE_RVM_PATH);
    final VirtualFile userSharedFolder = LocalFileSystem.getInstance().findFileByPath(sharedPath);
    if (userSharedFolder != null) {
      // A synchronous, non-recursive refresh so getChildren reflects the disk; an empty folder is
      // treated as no install.
      userSharedFolder.refresh(false, false);

      final VirtualFile[] children = userSharedFolder.getChildren();
      if (children != null && children.length != 0) {
        //ok found installed RVM in SHARED mode.
        return userSharedFolder;
      } else {
        LOG.warn("Local share folder is empty: " + userSharedFolder.getPath() + ". Looking for local rvm installation.");
      }
    }
    return null;
  }

  @Nullable
  private static VirtualFile findUserHomeRVM() {
    //detect and choose local .rvm install
    final VirtualFile userHomeFolder = VfsUtil.getUserHomeDir();
    if (userHomeFolder == null) {
      LOG.warn("Cannot find User home folder: " + SystemProperties.getUserHome());
      return null;
    }

    // Refreshing the home first lets a newly created .rvm be found; the .rvm folder itself is
    // refreshed before its children are checked.
    userHomeFolder.refresh(false, false);
    final VirtualFile rvmHome = userHomeFolder.findChild(".rvm");
    if (rvmHome != null) {
      rvmHome.refresh(false, false);
      final VirtualFile[] children = rvmHome.getChildren();
      if (children != null && children.length != 0) {
        //ok found installed user local rvm.
        return rvmHome;
      } else {
        LOG.warn("Local .rvm folder is empty: " + rvmHome.getPath() + ". Looking for system-wide installation.");
      }
    }
    return null;
  }

  @Nullable
  private static String determineCustomRvmPath() {
    if (SystemInfo.isWindows) {
      throw new UnsupportedOperationException("RVM support isn't implemented for Windows");
    }

    // An unset or empty variable both mean no custom path.
    String customRvmPath = EnvironmentUtil.getValue("rvm_path");
    return !StringUtil.isEmpty(customRvmPath) ? customRvmPath : null;
  }

  @Nullable
  private static String determineNonLocalRvmPath() {
    if (SystemInfo.isWindows) {
      throw new UnsupportedOperationException("RVM support isn't implemented for Windows");
    }

    for (String knowRvmHomePath : KNOW_RVM_HOME_PATHS) {
      // The rubies subfolder acts as the marker; a directory without it is skipped.
      String markerPath = knowRvmHomePath + "/" + "rubies";
      File file = new File(markerPath);
      if (file.exists()) {
        return knowRvmHomePath;
      }
    }
    return null;
  }

  /**
   * SINGLE is the default; MULTI_USER means the shared home, and MIXED_MODE means the shared home
   * with gems in the user's ~/.rvm.
   */
  enum RVMInstallationType {
    SINGLE,
    MULTI_USER,
    MIXED_MODE
  }
}
