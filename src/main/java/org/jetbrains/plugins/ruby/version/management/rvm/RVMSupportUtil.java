/*
 * Answers questions about RVM Ruby SDKs and acts on them. It reads the distribution and gemset
 * from an SDK's RvmSdkData, falling back to the interpreter path when needed, and uses them to
 * find, sort and match SDKs. From the interpreter at rvm_path/rubies/DIST/bin/ruby it works out
 * the gemset folders and the environment variables RVM would set. It also reads which
 * distributions and gemsets are installed, and creates new gemset SDKs through a dialog. Each
 * gemset SDK created is kept in a weak set and announced on RVM_GEMSET_ADDED_TOPIC.
 */
package org.jetbrains.plugins.ruby.version.management.rvm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NullableConsumer;
import com.intellij.util.messages.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RVMGemsetDialog;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkData;

/**
 * RVM support: RVM keeps each Ruby under rvm_path/rubies/DIST and its gems under
 * rvm_path/gems/DIST (the default gemset), rvm_path/gems/DIST@GEMSET and rvm_path/gems/DIST@global
 * (shared by the gemsets of DIST).
 */
public final class RVMSupportUtil {
  @NonNls private static final String GEMSET_SEPARATOR = "@";
  @NonNls public static final String RVM_GLOBAL_GEMSET = "global";
  @NonNls private static final String RUBIES = "rubies";
  @NonNls private static final String GEMS = "gems";

  /**
   * createGemsetSdk publishes on this topic on the application message bus, synchronously, once
   * the new SDK is registered.
   */
  public static final Topic<RVMGemsetListener> RVM_GEMSET_ADDED_TOPIC = Topic.create("RVM gemset added", RVMGemsetListener.class);

  /** SDKs created for a gemset just made, until the user has seen them. */
  private static final Set<Sdk> ourNewGemsetSdks = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  private RVMSupportUtil() {
  }

  /**
   * A listener is called with the SDK already registered and already marked as new.
   */
  public interface RVMGemsetListener extends EventListener {
    void onNewRVMGemsetAdded(@NotNull Sdk newRVMGemsetSdk);
  }

  @NotNull
  public static String getGemsetSeparator() {
    return GEMSET_SEPARATOR;
  }

  @NotNull
  public static String getGemsetSuffix(@Nullable final String gemset) {
    // For example, "rails" gives "@rails", and null (the default gemset) gives "", so appending it
    // to a distribution leaves that name unchanged.
    return gemset == null ? "" : GEMSET_SEPARATOR + gemset;
  }

  @Nullable
  private static RvmSdkData rvmData(@Nullable final Sdk sdk) {
    // Both steps handle null: a null SDK, an SDK with no Ruby data, or data held by another
    // version manager all give null.
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    final RubyVersionManagerSdkData<?> vmData = data != null ? data.getVersionManagerSdkAdditionalData() : null;
    return vmData instanceof RvmSdkData ? (RvmSdkData)vmData : null;
  }

  public static boolean isRVMInterpreter(@Nullable final Sdk sdk) {
    return rvmData(sdk) != null;
  }

  public static boolean isRVMInterpreter(@Nullable final RubyVersionManagerSdkData<?> data) {
    return data instanceof RvmSdkData;
  }

  /** Whether the interpreter lies in the rubies folder of the given RVM installation. */
  public static boolean isRVMInterpreter(@Nullable final String interpreterPath, @NotNull final RvmSettings settings) {
    // This compares path strings with '/' separators only. For example, home /home/u/.rvm matches
    // /home/u/.rvm/rubies/ruby-2.6.3/bin/ruby. When RVM support is turned off in the settings, the
    // answer is always false.
    if (interpreterPath == null || !settings.isRvmSupportEnabled()) return false;
    final String home = FileUtilRt.toSystemIndependentName(settings.getRvmHomePath());
    return FileUtilRt.toSystemIndependentName(interpreterPath).startsWith(home + "/" + RUBIES + "/");
  }

  /** An interpreter in a rubies folder of some RVM installation (rubies/DIST/bin/ruby). */
  public static boolean isRvmSdk(@NotNull final File interpreterFile) {
    // This walks up three levels from the interpreter and checks the file system.
    // /x/.rvm/rubies/ruby-2.6.3/bin/ruby passes only when the third folder up is named rubies and
    // /x/.rvm/gems is a directory.
    final File bin = interpreterFile.getParentFile();
    final File dist = bin != null ? bin.getParentFile() : null;
    final File rubies = dist != null ? dist.getParentFile() : null;
    return rubies != null && RUBIES.equals(rubies.getName()) && rubies.getParentFile() != null &&
           new File(rubies.getParentFile(), GEMS).isDirectory();
  }

  @Nullable
  public static String getGemsetName(@Nullable final Sdk sdk) {
    final RvmSdkData data = rvmData(sdk);
    return data != null ? data.getGemsetName() : null;
  }

  @Nullable
  public static String getGemsetName(@Nullable final RubySdkAdditionalData data) {
    final RubyVersionManagerSdkData<?> vmData = data != null ? data.getVersionManagerSdkAdditionalData() : null;
    return vmData instanceof RvmSdkData ? ((RvmSdkData)vmData).getGemsetName() : null;
  }

  @NotNull
  public static String getGemsetPresentableName(@NotNull final Sdk sdk) {
    final String gemset = getGemsetName(sdk);
    return gemset != null ? gemset : "[default]";
  }

  /** The RVM distribution of the SDK (such as ruby-2.6.3). */
  @Nullable
  public static String getRVMSdkVersion(@Nullable final Sdk sdk) {
    final RvmSdkData data = rvmData(sdk);
    if (data == null) return null;
    try {
      // The gemset suffix is cut off the stored id only when the id ends with it. For example,
      // "ruby-2.6.3@rails" with gemset rails gives "ruby-2.6.3"; an id with no suffix comes back
      // as it is.
      return StringUtil.trimEnd(data.getDistributionId(), getGemsetSuffix(data.getGemsetName()));
    }
    catch (NullPointerException e) {
      // When reading the id throws a NullPointerException, the distribution is instead taken from
      // the interpreter folder, as distOfInterpreter shows.
      return distOfInterpreter(RubySdkAdditionalData.getInterpreterPathFor(sdk));
    }
  }

  @Nullable
  public static String getRVMSdkDistName(@Nullable final Sdk sdk) {
    return getRVMSdkVersion(sdk);
  }

  /** rubies/DIST/bin/ruby gives DIST. */
  @Nullable
  private static String distOfInterpreter(@NotNull final String interpreterPath) {
    // For example, /x/.rvm/rubies/ruby-2.6.3/bin/ruby gives "ruby-2.6.3". A path with fewer than
    // two ancestors gives null.
    final File bin = new File(interpreterPath).getParentFile();
    final File dist = bin != null ? bin.getParentFile() : null;
    return dist != null ? dist.getName() : null;
  }

  public static boolean isMRIRubyRvmSdk(@Nullable final Sdk sdk) {
    final String dist = getRVMSdkVersion(sdk);
    return dist != null && dist.startsWith("ruby-");
  }

  public static boolean isLocalRootRVMSdk(@Nullable final Sdk sdk) {
    // This holds for a default-gemset RVM SDK whose data is exactly RubySdkAdditionalData, not a
    // subclass of it.
    return isRVMInterpreter(sdk) && getGemsetName(sdk) == null && !RubySdkAdditionalData.isEmpty(sdk) &&
           RubySdkAdditionalData.from(sdk).getClass() == RubySdkAdditionalData.class;
  }

  public static boolean isGlobalGempathIgnored(@Nullable final Sdk sdk) {
    final RvmSdkData data = rvmData(sdk);
    return data != null && data.isRVMIgnoreGlobalGemset();
  }

  /** Changes whether the SDK leaves out the global gemset, and sets its roots again. */
  public static void updateSdk(@NotNull final Sdk sdk, final boolean ignoreGlobalGemset) {
    final RvmSdkData data = rvmData(sdk);
    if (data == null) return;
    // The change is made to the SDK's own data object in place. The SDK roots are then computed
    // again so that the global gemset's paths are added or removed; an SDK of another SDK type
    // keeps its old roots.
    data.withRVMIgnoreGlobalGemset(ignoreGlobalGemset);
    if (sdk.getSdkType() instanceof RubySdkType) {
      ((RubySdkType)sdk.getSdkType()).setupSdkPaths(sdk);
    }
  }

  public static boolean isNewRVMGemsetSdk(@Nullable final Sdk sdk) {
    // Entries vanish on their own once an SDK is garbage-collected, because the set is backed by a
    // WeakHashMap. It is synchronized because the set is static and any thread may reach it.
    return sdk != null && ourNewGemsetSdks.contains(sdk);
  }

  public static void markNewRVMGemsetSdk(@NotNull final Sdk sdk) {
    ourNewGemsetSdks.add(sdk);
  }

  public static void unmarkNewRVMGemsetSdk(@NotNull final Sdk sdk) {
    ourNewGemsetSdks.remove(sdk);
  }

  @NotNull
  public static List<Sdk> getRVMSdks(@NotNull final Collection<Sdk> sdks) {
    final List<Sdk> result = new ArrayList<>();
    for (Sdk sdk : sdks) {
      if (isRVMInterpreter(sdk)) result.add(sdk);
    }
    return result;
  }

  @NotNull
  public static List<Sdk> getRVMSdks(@NotNull final Sdk[] sdks) {
    return getRVMSdks(java.util.Arrays.asList(sdks));
  }

  /** RVM SDKs by distribution, then the default gemset first and the others by name. */
  @NotNull
  public static List<Sdk> getSortedRVMSdks(@NotNull final Collection<Sdk> sdks) {
    final List<Sdk> result = getRVMSdks(sdks);
    // The list is sorted by distribution first, with an unknown one counted as "". Within a
    // distribution, the default gemset's key "" sorts before any "~name". For example,
    // ruby-2.6.3@rails, ruby-2.7.0 and ruby-2.6.3 end up as ruby-2.6.3, ruby-2.6.3@rails,
    // ruby-2.7.0.
    result.sort(Comparator.comparing((Sdk sdk) -> StringUtil.notNullize(getRVMSdkVersion(sdk)))
                  .thenComparing(sdk -> getGemsetName(sdk) == null ? "" : "~" + getGemsetName(sdk)));
    return result;
  }

  @NotNull
  public static List<Sdk> getSortedRVMSdks(@NotNull final Sdk[] sdks) {
    return getSortedRVMSdks(java.util.Arrays.asList(sdks));
  }

  /** The registered RVM SDK of the distribution and gemset (null gemset: the default one). */
  @Nullable
  public static Sdk findSdkBy(@Nullable final String distName, @Nullable final String gemset) {
    if (distName == null) return null;
    // This looks through every SDK registered in the application, not a given list, and returns
    // the first match. A null gemset matches only an SDK with no gemset, because StringUtil.equals
    // treats two nulls as equal.
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      if (isRVMInterpreter(sdk) && distName.equals(getRVMSdkVersion(sdk)) && StringUtil.equals(gemset, getGemsetName(sdk))) {
        return sdk;
      }
    }
    return null;
  }

  @Nullable
  public static Sdk findRVMGemsetSdk(@NotNull final Sdk sdk, @Nullable final String gemset) {
    return findSdkBy(getRVMSdkVersion(sdk), gemset);
  }

  /** The SDK of the same distribution with the default gemset, among the given ones. */
  @Nullable
  public static Sdk findRootRVMSdk(@NotNull final Sdk rvmSdk, @NotNull final Collection<Sdk> sdks) {
    final String dist = getRVMSdkVersion(rvmSdk);
    for (Sdk sdk : sdks) {
      // When the distribution of rvmSdk is unknown (null), this matches the first default-gemset
      // SDK whose distribution is also unknown.
      if (isRVMInterpreter(sdk) && getGemsetName(sdk) == null && StringUtil.equals(dist, getRVMSdkVersion(sdk))) return sdk;
    }
    return null;
  }

  /** The SDK to offer first among candidates: the selected one when it is there, else the first. */
  @Nullable
  public static Sdk getPreferableRVMSdk(@Nullable final Project project, @NotNull final Sdk[] candidates, @Nullable final Sdk selected) {
    for (Sdk candidate : candidates) {
      // The match is by identity, not equals. With no candidates at all the result is null.
      if (candidate == selected) return candidate;
    }
    return candidates.length > 0 ? candidates[0] : null;
  }

  /**
   * Asks for a base SDK and a gemset name, makes the gemset's gems folder (as "rvm gemset create"
   * does), registers an SDK for it and hands it to the callback (null when cancelled).
   */
  public static void showNewRVMGemsetDialog(@Nullable final Project project, @Nullable final Sdk preferable,
                                            @NotNull final Sdk[] candidates,
                                            @NotNull final NullableConsumer<? super Sdk> callback) {
    // showConfirmDialog is modal with no parent window, so this blocks until the user closes the
    // dialog.
    final RVMGemsetDialog dialog = new RVMGemsetDialog(project, candidates, preferable);
    final int answer = JOptionPane.showConfirmDialog(null, dialog.getMainPanel(), "New RVM Gemset",
                                                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    final Sdk base = dialog.getSelectedSdk();
    // The name is trimmed, and an empty result becomes null. For example, "  rails " gives
    // "rails", and "   " counts as no name.
    final String gemset = StringUtil.nullize(StringUtil.notNullize(dialog.getRVMGemsetName()).trim());
    // The callback gets null on cancel or when the input is missing. It also gets null when
    // createGemsetSdk gives null, so a callback must handle null in every case.
    if (answer != JOptionPane.OK_OPTION || base == null || gemset == null) {
      callback.consume(null);
      return;
    }
    callback.consume(createGemsetSdk(base, gemset));
  }

  /** Makes rvm_path/gems/DIST@GEMSET and registers an SDK of the base's interpreter for it. */
  @Nullable
  public static Sdk createGemsetSdk(@NotNull final Sdk base, @NotNull final String gemset) {
    // If an SDK for this distribution and gemset is already registered, it is returned without
    // making a folder, marking it new or publishing it.
    final Sdk existing = findRVMGemsetSdk(base, gemset);
    if (existing != null) return existing;
    final String gemsFolder = gemsFolder(base);
    final String dist = getRVMSdkVersion(base);
    final VirtualFile interpreter = base.getHomeDirectory();
    if (gemsFolder == null || dist == null || interpreter == null || !(base.getSdkType() instanceof RubySdkType)) return null;
    // For example, gems folder /x/.rvm/gems, distribution ruby-2.6.3 and gemset rails give
    // /x/.rvm/gems/ruby-2.6.3@rails. A folder that already exists is reused, and a failed mkdirs
    // gives null before any SDK is registered.
    final File folder = new File(gemsFolder, dist + GEMSET_SEPARATOR + gemset);
    if (!folder.isDirectory() && !folder.mkdirs()) return null;
    final RvmSdkData data = RvmVersionManagerHandler.getInstance().createAdditionalData().withDistributionId(dist, gemset);
    // The new SDK reuses the base SDK's interpreter; only its data, holding the distribution and
    // gemset, is different.
    final Sdk sdk = ((RubySdkType)base.getSdkType()).createAndAddLocalSdk(interpreter, data);
    markNewRVMGemsetSdk(sdk);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(RVM_GEMSET_ADDED_TOPIC).onNewRVMGemsetAdded(sdk);
    return sdk;
  }

  @NotNull
  public static RubySdkType getRubySdkType(@NotNull final String interpreterName) {
    return interpreterName.startsWith("jruby") ? JRubySdkType.getInstance() : RubySdkType.getInstance();
  }

  /** "ruby-2.6.3@rails" of a .rvmrc or .ruby-version line gives the distribution and the gemset. */
  @NotNull
  public static ConfiguredRvmSdk splitToRVMDistAndGemset(@NotNull final String text, @NotNull final String source) {
    final String trimmed = text.trim();
    // The text is split at the first '@' only. "ruby-2.6.3@rails" gives ("ruby-2.6.3", "rails"),
    // "2.7" gives ("2.7", null), and "a@b@c" gives ("a", "b@c").
    final int at = trimmed.indexOf(GEMSET_SEPARATOR);
    if (at < 0) return new ConfiguredRvmSdk(trimmed, null, source);
    return new ConfiguredRvmSdk(trimmed.substring(0, at), trimmed.substring(at + 1), source);
  }

  /** Whether a distribution matches a reference such as "2.6", "ruby-2.6" or "ruby-2.6.3". */
  public static boolean sdkRefMatches(@Nullable final String reference, @NotNull final String distName) {
    if (reference == null) return false;
    final String ref = reference.trim();
    if (ref.isEmpty()) return false;
    // A reference starting with a digit gets "ruby-" put in front. "2.6" then matches ruby-2.6,
    // ruby-2.6.3 and ruby-2.6-p0, but not ruby-2.60, because the next character must be '.' or
    // '-'.
    final String full = Character.isDigit(ref.charAt(0)) ? "ruby-" + ref : ref;
    return distName.equals(full) || distName.startsWith(full + ".") || distName.startsWith(full + "-");
  }

  /**
   * The installed distribution for a reference, having the gemset when one is asked for; the newest
   * of several matching ones.
   */
  @Nullable
  public static String determineSuitableRVMSdkDist(@NotNull final String reference, @Nullable final String gemset,
                                                   @NotNull final RubyDistToGemsetTable table) {
    String best = null;
    for (Map.Entry<String, Set<String>> entry : table.myTable.entrySet()) {
      final String dist = entry.getKey();
      if (!sdkRefMatches(reference, dist)) continue;
      if (gemset != null && !entry.getValue().contains(gemset)) continue;
      // A distribution equal to the reference exactly ends the search at once. Otherwise, for
      // "2.6" with ruby-2.6.3 and ruby-2.6.5 installed, the VersionComparatorUtil order keeps
      // ruby-2.6.5. With no match the result is null.
      if (dist.equals(reference)) return dist;
      if (best == null || com.intellij.util.text.VersionComparatorUtil.compare(dist, best) > 0) best = dist;
    }
    return best;
  }

  /** The distributions of the rubies folder with the gemsets found for each in the gems folder. */
  @NotNull
  public static RubyDistToGemsetTable getInterpreterDistName2GemSetsTable(@Nullable final VirtualFile rubiesFolder,
                                                                          @Nullable final VirtualFile gemsFolder) {
    final RubyDistToGemsetTable table = new RubyDistToGemsetTable();
    if (rubiesFolder == null) return table;
    for (VirtualFile dist : rubiesFolder.getChildren()) {
      // Only folders under rubies become distributions. Each one starts with an empty gemset set,
      // so a distribution with no gemsets is still listed.
      if (dist.isDirectory()) table.myTable.put(dist.getName(), new LinkedHashSet<>());
    }
    if (gemsFolder != null) {
      for (VirtualFile gems : gemsFolder.getChildren()) {
        final String name = gems.getName();
        final int at = name.indexOf(GEMSET_SEPARATOR);
        // The default gems folder has no '@' and is skipped, and so is a gemset whose distribution
        // is not under rubies. ruby-2.6.3@global adds "global" like any other gemset.
        if (!gems.isDirectory() || at < 0) continue;
        final Set<String> gemsets = table.myTable.get(name.substring(0, at));
        if (gemsets != null) gemsets.add(name.substring(at + 1));
      }
    }
    return table;
  }

  /** The gems folder of the SDK's gemset: rvm_path/gems/DIST[@GEMSET]. */
  @Nullable
  public static String determineMainGemRootPath(@NotNull final Sdk sdk) {
    final String gemsFolder = gemsFolder(sdk);
    final String dist = getRVMSdkVersion(sdk);
    if (gemsFolder == null || dist == null) return null;
    // For example, this gives /x/.rvm/gems/ruby-2.6.3@rails, or /x/.rvm/gems/ruby-2.6.3 for the
    // default gemset.
    return gemsFolder + "/" + dist + getGemsetSuffix(getGemsetName(sdk));
  }

  /** The gemset's gems folder and the distribution's global one (null when it is left out). */
  @NotNull
  public static Pair<String, String> determineMainAndGlobalGemPaths(@NotNull final Sdk sdk) {
    final String main = determineMainGemRootPath(sdk);
    final String gemsFolder = gemsFolder(sdk);
    final String dist = getRVMSdkVersion(sdk);
    // The global path is null when the SDK leaves out the global gemset, or when the gems folder
    // or distribution is unknown.
    final String global = gemsFolder == null || dist == null || isGlobalGempathIgnored(sdk)
                          ? null : gemsFolder + "/" + dist + GEMSET_SEPARATOR + RVM_GLOBAL_GEMSET;
    return Pair.create(main, global);
  }

  @NotNull
  public static Set<String> determineGemRootsPaths(@NotNull final Sdk sdk) {
    final Set<String> result = new LinkedHashSet<>();
    final Pair<String, String> paths = determineMainAndGlobalGemPaths(sdk);
    // The LinkedHashSet keeps the main path ahead of the global one and folds them into one entry
    // if they are equal.
    if (paths.first != null) result.add(paths.first);
    if (paths.second != null) result.add(paths.second);
    return result;
  }

  /** rvm_path/gems, from the interpreter at rvm_path/rubies/DIST/bin/ruby. */
  @Nullable
  private static String gemsFolder(@NotNull final Sdk sdk) {
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    if (data == null) return null;
    final File bin = new File(data.getInterpreterPath(sdk)).getParentFile();
    // From /x/.rvm/rubies/ruby-2.6.3/bin/ruby this goes up from bin through ruby-2.6.3 to rubies.
    // The gems folder is the sibling of rubies, /x/.rvm/gems, written with '/' separators.
    final File rubies = bin != null && bin.getParentFile() != null ? bin.getParentFile().getParentFile() : null;
    return rubies != null && rubies.getParentFile() != null
           ? FileUtilRt.toSystemIndependentName(new File(rubies.getParentFile(), GEMS).getPath()) : null;
  }

  /**
   * Sets the variables RVM sets for the SDK's gemset (GEM_HOME, GEM_PATH, the gems' bin folders on
   * PATH, MY_RUBY_HOME, RUBY_VERSION) in the environment, as seen from the interpreter's machine.
   */
  public static void patchEnvForRVM(@NotNull final Map<String, String> environment,
                                    @NotNull final Map<String, String> rvmEnvironment,
                                    @NotNull final Sdk sdk,
                                    @Nullable final com.intellij.util.PathMappingSettings mappings) {
    final Pair<String, String> paths = determineMainAndGlobalGemPaths(sdk);
    // Without a main gem path, neither map is touched.
    if (paths.first == null) return;
    final String main = toRemote(paths.first, mappings);
    final String global = paths.second != null ? toRemote(paths.second, mappings) : null;
    rvmEnvironment.put("GEM_HOME", main);
    // Paths are mapped to the remote machine before use, but they are joined with the local
    // File.pathSeparator. For example, main M and global G on Unix give GEM_PATH "M:G".
    rvmEnvironment.put("GEM_PATH", global != null ? main + File.pathSeparator + global : main);
    final String dist = getRVMSdkVersion(sdk);
    if (dist != null) {
      rvmEnvironment.put("RUBY_VERSION", dist);
      final String interpreter = RubySdkAdditionalData.getInterpreterPathFor(sdk);
      final File home = new File(interpreter).getParentFile();
      if (home != null && home.getParentFile() != null) {
        // MY_RUBY_HOME is the interpreter's bin folder's parent, the distribution folder such as
        // /x/.rvm/rubies/ruby-2.6.3, mapped to remote.
        rvmEnvironment.put("MY_RUBY_HOME", toRemote(FileUtilRt.toSystemIndependentName(home.getParent()), mappings));
      }
    }
    String path = main + "/bin" + (global != null ? File.pathSeparator + global + "/bin" : "");
    // The PATH already in the given environment wins over this process's PATH. An empty or missing
    // one leaves only the gems' bin folders, e.g. "M/bin:G/bin".
    final String oldPath = environment.containsKey("PATH") ? environment.get("PATH") : System.getenv("PATH");
    if (oldPath != null && !oldPath.isEmpty()) path += File.pathSeparator + oldPath;
    rvmEnvironment.put("PATH", path);
    // This runs last, so every RVM variable overrides a value of the same name in environment.
    // rvmEnvironment also keeps its own copy of them for the caller.
    environment.putAll(rvmEnvironment);
  }

  private static String toRemote(@NotNull final String path, @Nullable final com.intellij.util.PathMappingSettings mappings) {
    // Without mappings the path is used as it is, which suits a local interpreter.
    return mappings != null ? mappings.convertToRemote(path) : path;
  }

  /** RVM distributions and the gemsets made for each, read from RVM's folders. */
  public static final class RubyDistToGemsetTable {
    /**
     * This map is package-private so that getInterpreterDistName2GemSetsTable fills it and
     * determineSuitableRVMSdkDist reads it directly. It keeps distributions in the order the
     * rubies folder listed them.
     */
    final Map<String, Set<String>> myTable = new LinkedHashMap<>();

    @NotNull
    public static RubyDistToGemsetTable emptyTable() {
      return new RubyDistToGemsetTable();
    }

    public boolean isEmpty() {
      return myTable.isEmpty();
    }

    @NotNull
    public Set<String> getDistributions() {
      return Collections.unmodifiableSet(myTable.keySet());
    }

    @NotNull
    public Set<String> getGemsets(@NotNull final String distribution) {
      final Set<String> gemsets = myTable.get(distribution);
      // An unknown distribution gives an empty set rather than null. Both views are read-only, yet
      // they follow later changes to the table.
      return gemsets == null ? Collections.emptySet() : Collections.unmodifiableSet(gemsets);
    }
  }

  @Contract(pure = true)
  static boolean isValid(@Nullable final Sdk sdk) {
    // This only delegates to RubySdkUtil.isSDKValid.
    return RubySdkUtil.isSDKValid(sdk);
  }
}
