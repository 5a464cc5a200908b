package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.implementation.RubyImplementationHandler;
import com.intellij.openapi.vfs.VfsUtilCore;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;
import org.jetbrains.plugins.ruby.version.management.rvm.LocalRvmPathsSettings;
import org.jetbrains.plugins.ruby.version.management.rvm.RvmSettings;

/**
 * What a Ruby SDK keeps beside its home (the interpreter's path): version, language level,
 * platform, the gems' bin folder and roots, the interpreter's RbConfig and the version manager's
 * data. Saved as attributes and children of the SDK's additional element.
 */
public class RubySdkAdditionalData implements SdkAdditionalData {
  /**
   * These names are written into the saved SDK, so renaming one stops older saved values from
   * being read.
   */
  private static final String VERSION = "VERSION";
  private static final String LANGUAGE_LEVEL = "LANGUAGE_LEVEL";
  private static final String PLATFORM = "PLATFORM";
  private static final String GEMS_BIN_DIR = "GEMS_BIN_DIR";
  private static final String GEMS_ROOT = "GEMS_ROOT";
  private static final String URL = "url";

  private String myNormalizedVersionString;
  private LanguageLevel myLanguageLevel = LanguageLevel.DEFAULT;
  private String myPlatform;
  private String myGemsBinDirectory;
  private List<String> myGemsRootUrls = new ArrayList<>();
  private RbConfig myRbConfig = RbConfig.EMPTY_CONFIG;
  private RubyVersionManagerSdkData<?> myVersionManagerSdkData;

  /** False while the load path is still being set up on the initializer's thread. */
  volatile boolean myInitializedPaths = true;
  /** Roots found by that set-up, before they are committed to the SDK. */
  volatile List<VirtualFile> myTemporaryRoots;

  @Contract("null -> null")
  @Nullable
  public static RubySdkAdditionalData from(@Nullable final Sdk sdk) {
    // Null for a null SDK or for an SDK whose data is of another kind.
    if (sdk == null) return null;
    final SdkAdditionalData data = sdk.getSdkAdditionalData();
    return data instanceof RubySdkAdditionalData ? (RubySdkAdditionalData)data : null;
  }

  @NotNull
  public static RubySdkAdditionalData notNullFrom(@NotNull final Sdk sdk) {
    // Throws NullPointerException, naming the SDK, when the SDK has no Ruby data.
    return Objects.requireNonNull(from(sdk), () -> "No Ruby data in " + sdk);
  }

  public static boolean isEmpty(@Nullable final SdkAdditionalData data) {
    // True for null and for any data that is not Ruby data.
    return !(data instanceof RubySdkAdditionalData);
  }

  public static boolean isEmpty(@Nullable final Sdk sdk) {
    return sdk == null || isEmpty(sdk.getSdkAdditionalData());
  }

  @NotNull
  public static String getInterpreterPathFor(@NotNull final Sdk sdk) {
    return notNullFrom(sdk).getInterpreterPath(sdk);
  }

  /** The folder of the SDK's interpreter. */
  @NotNull
  public static String getInterpreterDir(@NotNull final Sdk sdk) {
    final RubySdkAdditionalData data = notNullFrom(sdk);
    return data.computeInterpreterDir(data.getInterpreterPath(sdk));
  }

  public static boolean areGemsUserLocal(@NotNull final Sdk sdk) {
    final RubySdkAdditionalData data = from(sdk);
    // False when there is no Ruby data or no version manager data.
    return data != null && data.myVersionManagerSdkData != null && data.myVersionManagerSdkData.areGemsUserLocal();
  }

  public static void addLoadPathMappings(@NotNull final Sdk sdk) {
    notNullFrom(sdk).doAddLoadPathMappings(sdk);
  }

  /** Local interpreters need no mappings: their load path is on this machine. */
  protected void doAddLoadPathMappings(@NotNull final Sdk sdk) {
  }

  /** The id of the connection that a remote SDK's interpreter runs over; null for a local one. */
  @Nullable
  public String getConnectionCredentialId() {
    return null;
  }

  /** The interpreter's path: the SDK's home for a local SDK. */
  @NotNull
  public String getInterpreterPath(@NotNull final Sdk sdk) {
    // Throws NullPointerException when the SDK has no home path.
    return Objects.requireNonNull(sdk.getHomePath(), () -> "No home in " + sdk);
  }

  @NotNull
  public String computeInterpreterDir(@NotNull final String interpreterPath) {
    final String path = FileUtilRt.toSystemIndependentName(interpreterPath);
    final int slash = path.lastIndexOf('/');
    // The result always uses forward slashes: "C:\ruby\bin\ruby.exe" gives "C:/ruby/bin". A bare
    // "ruby" gives "", and so does "/ruby", because its slash is at index 0.
    return slash < 0 ? "" : path.substring(0, slash);
  }

  /** URLs of the SDK's library roots: the gems' roots, the interpreter's load path and the stubs. */
  public Set<String> buildSdkLoadPath(@NotNull final Sdk sdk) {
    // The linked set keeps gem roots first and drops later duplicates, keeping each URL at its
    // first position.
    final Set<String> urls = new LinkedHashSet<>(getGemsRootUrls());
    // Load path entries are paths and are turned into URLs here.
    RubyImplementationHandler.notNullFrom(sdk).getLoadPath().forEach(it -> urls.add(VfsUtilCore.pathToUrl(it)));
    RubySdkType.addRubyStubsUrls(urls, sdk);
    return urls;
  }

  @NotNull
  public RubyRunner getRunner(@Nullable final Module module) {
    return RubySdkConfigurator.from(this).buildRunner(this, module);
  }

  /** The configuration's own mappings with those the SDK's runner needs. */
  @NotNull
  public PathMappingSettings getRunnerMappings(@NotNull final AbstractRubyRunConfiguration<?> config) {
    return getRunner(config.getModule()).addDefaultMappings(config.getMappingSettings());
  }

  /** The mappings the SDK's runner needs for the module. */
  @NotNull
  public PathMappingSettings getRunnerMappings(@Nullable final Module module) {
    // Passing null means only the runner's default mappings are returned.
    return getRunner(module).addDefaultMappings(null);
  }

  @NotNull
  public RubySdkSystemAccessor getSdkSystemAccessor() {
    return LocalRubySdkSystemAccessor.getInstance();
  }

  @NotNull
  public RvmSettings getRvmSettings() {
    return LocalRvmPathsSettings.getInstance();
  }

  public String getNormalizedVersionString() {
    return myNormalizedVersionString;
  }

  public void setNormalizedVersionString(final String normalizedVersionString) {
    myNormalizedVersionString = normalizedVersionString;
  }

  @NotNull
  public LanguageLevel getLanguageLevel() {
    return myLanguageLevel;
  }

  public void setLanguageLevel(@Nullable final LanguageLevel languageLevel) {
    // Null falls back to DEFAULT, so the getter never returns null.
    myLanguageLevel = languageLevel != null ? languageLevel : LanguageLevel.DEFAULT;
  }

  @Nullable
  public String getPlatform() {
    return myPlatform;
  }

  public void setPlatform(@Nullable final String platform) {
    myPlatform = platform;
  }

  public boolean hasGemsBinDirectory() {
    // An empty string counts as having no folder, although the getter still returns it.
    return myGemsBinDirectory != null && !myGemsBinDirectory.isEmpty();
  }

  public String getGemsBinDirectory() {
    return myGemsBinDirectory;
  }

  public void setGemsBinDirectory(final String gemsBinDirectory) {
    myGemsBinDirectory = gemsBinDirectory;
  }

  @NotNull
  public List<String> getGemsRootUrls() {
    // A read-only view; change the roots with setGemsRootUrls.
    return Collections.unmodifiableList(myGemsRootUrls);
  }

  public void setGemsRootUrls(@NotNull final List<String> gemsRootUrls) {
    // The list is copied, so later changes to the caller's list do not reach this data.
    myGemsRootUrls = new ArrayList<>(gemsRootUrls);
  }

  @NotNull
  public RbConfig getRbConfig() {
    return myRbConfig;
  }

  public void setRbConfig(@NotNull final RbConfig rbConfig) {
    myRbConfig = rbConfig;
  }

  public RubyVersionManagerSdkData<?> getVersionManagerSdkAdditionalData() {
    return myVersionManagerSdkData;
  }

  @NotNull
  public RubySdkAdditionalData withVersionManagerSdkAdditionalData(@Nullable final RubyVersionManagerSdkData<?> data) {
    // This data is changed in place and returned for chaining; no copy is made.
    myVersionManagerSdkData = data;
    return this;
  }

  public void save(@NotNull final Element rootElement) {
    // Null values are left out and read back as null; the language level is always written, by its
    // enum name.
    if (myNormalizedVersionString != null) rootElement.setAttribute(VERSION, myNormalizedVersionString);
    rootElement.setAttribute(LANGUAGE_LEVEL, myLanguageLevel.name());
    if (myPlatform != null) rootElement.setAttribute(PLATFORM, myPlatform);
    if (myGemsBinDirectory != null) rootElement.setAttribute(GEMS_BIN_DIR, myGemsBinDirectory);
    for (String url : myGemsRootUrls) {
      // One child element per root URL, in list order.
      rootElement.addContent(new Element(GEMS_ROOT).setAttribute(URL, url));
    }
    myRbConfig.save(rootElement);
    if (myVersionManagerSdkData != null) myVersionManagerSdkData.save(rootElement);
  }

  /**
   * Reads the data that the element of the SDK keeps into the given data, for the interpreter at the
   * path; for the subclasses that first read their own part.
   */
  protected static void load(@NotNull final RubySdkAdditionalData data, @NotNull final String interpreterPath,
                             @NotNull final Sdk sdk, @NotNull final Element rootElement) {
    data.load(rootElement, interpreterPath);
  }

  /** Reads what save wrote into this data. */
  public void load(@NotNull final Element rootElement, @NotNull final String interpreterPath) {
    myNormalizedVersionString = rootElement.getAttributeValue(VERSION);
    final String level = rootElement.getAttributeValue(LANGUAGE_LEVEL);
    LanguageLevel languageLevel = null;
    if (level != null) {
      try {
        // The enum name written by save is tried first, and other spellings go through fromString;
        // setLanguageLevel then maps a null result to DEFAULT.
        languageLevel = LanguageLevel.valueOf(level);
      }
      catch (IllegalArgumentException e) {
        languageLevel = LanguageLevel.fromString(level);
      }
    }
    setLanguageLevel(languageLevel);
    myPlatform = rootElement.getAttributeValue(PLATFORM);
    myGemsBinDirectory = rootElement.getAttributeValue(GEMS_BIN_DIR);
    // A fresh list, so loading into the same data twice does not pile up roots.
    myGemsRootUrls = new ArrayList<>();
    for (Object child : rootElement.getChildren(GEMS_ROOT)) {
      final String url = ((Element)child).getAttributeValue(URL);
      // Root elements without a url attribute are skipped.
      if (url != null) myGemsRootUrls.add(url);
    }
    myRbConfig = RbConfig.load(rootElement);
    // The version manager data is read with the interpreter's path.
    myVersionManagerSdkData = RubyVersionManagerSdkData.load(rootElement, interpreterPath);
  }

  /** Whether the other data keeps the same version, language level, platform and gems folders. */
  protected boolean fieldsEqual(@NotNull final RubySdkAdditionalData data) {
    // Gem roots are compared in order, and the RbConfig and version manager data are not compared;
    // fieldsHashCode uses the same fields so the two stay consistent.
    return Objects.equals(myNormalizedVersionString, data.myNormalizedVersionString) &&
           myLanguageLevel == data.myLanguageLevel &&
           Objects.equals(myPlatform, data.myPlatform) &&
           Objects.equals(myGemsBinDirectory, data.myGemsBinDirectory) &&
           myGemsRootUrls.equals(data.myGemsRootUrls);
  }

  /** The hash of the fields that fieldsEqual compares. */
  protected int fieldsHashCode() {
    return Objects.hash(myNormalizedVersionString, myLanguageLevel, myPlatform, myGemsBinDirectory, myGemsRootUrls);
  }

  @Override
  public String toString() {
    return "RubySdkAdditionalData{version=" + myNormalizedVersionString + ", level=" + myLanguageLevel +
           ", gemsBin=" + myGemsBinDirectory + "}";
  }

  static String interpreterName(@NotNull final String interpreterPath) {
    // The last element of the path, for example "/usr/bin/ruby" gives "ruby".
    return new File(interpreterPath).getName();
  }
}
