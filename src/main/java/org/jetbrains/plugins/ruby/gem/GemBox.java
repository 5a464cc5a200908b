/*
 * Tracks the gems found under one folder URL for one SDK. The gems are kept in a GemBoxState as a
 * map keyed by gem URL, plus a set of gems removed since the last library update. updateGems
 * rescans the folder and adds the interpreter's default gems. addGem and removeGem apply single
 * changes, and removals are recorded for later. The static updateLibraries merges every box's gems
 * by library name, removes libraries that no box holds any more, and creates one library per name.
 * getState and create(Sdk, Element) save a box as a "box" element and restore it without scanning
 * the disk.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;
import org.jetbrains.plugins.ruby.ruby.sdk.implementation.RubyImplementationHandler;

/**
 * Represents a set of gems in one folder (say, one GEM_HOME or rvm/gems/@global/gems folder). Could update
 * itself with new gems and can rebuild library tables. 
 */
public class GemBox {
  public static final String DEFAULT_GEM_SUMMARY_SUFFIX = " is bundled with Ruby";

  private static final Logger LOG = Logger.getInstance(GemBox.class);
  @NonNls private static final String URL = "url";
  @NonNls private static final String BOX = "box";

  private static final String RVM_GLOBAL = "@global";
  /**
   * This flag is static, so enforceRefreshInTests changes getRoot for every GemBox. Outside
   * unit-test mode, getRoot refreshes regardless of the flag.
   */
  private static boolean ourForceRefreshInTests = false;
    
  private final GemBoxState myGemBoxState;
  @NotNull private final Sdk mySdk;
  @NotNull private final String myGemUrl;

  /**
   * The public constructor scans the folder at once through updateGems. create(Sdk, Element) uses
   * the private constructor with update false, so restoring from XML does not touch the disk.
   */
  public GemBox(@NotNull final Sdk sdk,
                @NotNull final String gemUrl) {
    this(sdk, gemUrl, true);
  }

  private GemBox(@NotNull final Sdk sdk,
                 @NotNull final String gemUrl,
                 final boolean update) {
    myGemBoxState = new GemBoxState();
    mySdk = sdk;
    myGemUrl = gemUrl;
    if (update) {
      updateGems();
    }
  }

  /**
   * The file name is split at its last dash only when the text after that dash contains a digit.
   * Only the last extension is stripped, so "json-2.1.0.gemspec" becomes "json-2.1.0", giving name
   * "json" and version "2.1.0"; "net-telnet-0.1.1" gives name "net-telnet". "minitest" (no dash)
   * or "foo-bar" (no digit after the dash) keeps the whole name, and getDefaultGemVersion returns
   * null for it.
   */
  @NotNull
  public static String getDefaultGemName(@NotNull final VirtualFile gemFile) {
    final String name = gemFile.getNameWithoutExtension();
    final int index = name.lastIndexOf("-");
    return hasVersion(index, name) ? name.substring(0, index) : name;
  }
  
  @Nullable
  public static String getDefaultGemVersion(@NotNull final VirtualFile gemFile) {
    final String name = gemFile.getNameWithoutExtension();
    final int index = name.lastIndexOf("-");
    return hasVersion(index, name) ? name.substring(index + 1) : null;
  }

  private static boolean hasVersion(final int index, final String name) {
    return index >= 0 && StringUtil.containsAnyChar(name.substring(index + 1), "0123456789");
  }

  public String getUrl() {
    return myGemUrl;
  }

  /**
   * Marks every current gem as removed, drops gems whose files are no longer valid, adds folder
   * children whose URL is not yet in the map, and finally adds the default gems. Marking all gems
   * as removed leaves gems that are still present untouched, because updateLibraries only drops
   * libraries whose names no box still holds.
   */
  public void updateGems() {
    final VirtualFile file = getRoot();
    myGemBoxState.doWrite((gems, removedGems) -> {
      removedGems.addAll(gems.values());
      // ContainerUtil.filter collects the matches into a separate list first, so the map is not
      // changed while it is being iterated.
      ContainerUtil.filter(gems.values(), it -> !it.isValid()).forEach(it -> {
          gems.remove(it.getUrl());
        }
      );
      // Without a root folder, the invalid gems are already gone and nothing new is added.
      if (file == null) return;
      ContainerUtil.filter(file.getChildren(),
                           it -> !gems.containsKey(it.getUrl())).forEach(this::addGem);
      addDefaultGems(file, gems);
    });
  }
    
  /**
   * Adds gems bundled with the interpreter, only for language level Ruby 2.0 and later, found as
   * spec files in the "default" subfolder of the specs folder. Load-path entries are first
   * converted to local paths with the SDK's default path mappings. Each gem's URL is that of the
   * matching file or folder on that load path.
   */
  private void addDefaultGems(@NotNull final VirtualFile gemBoxRoot,
                              @NotNull final Map<String, GemInfo> gems) {
    LOG.debug("Looking for default gems in ", myGemUrl,  " for ", mySdk);
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(mySdk); 
    if (languageLevel.isLessThan(LanguageLevel.RUBY20)) {
      LOG.debug("Too low language level: ", languageLevel);
      return;
    }
    final VirtualFile specFolder = GemUtil.getSpecFolder(gemBoxRoot);
    if (specFolder == null) {
      LOG.debug("No spec folder for ", gemBoxRoot);
      return;
    }
    final VirtualFile defaultSpecsFolder = specFolder.findChild("default");
    if (defaultSpecsFolder == null || !defaultSpecsFolder.isDirectory()) {
      LOG.debug("No default subfolder in specs root: ", specFolder);
      return;
    } 
    final RbConfig rbConfig = RbConfig.from(mySdk);
    if (rbConfig == null) {
      LOG.warn("Sdk without RbConfig " + mySdk);
      return;
    }
    final PathMappingSettings mappings = RubyRunner.notNullFrom(mySdk).addDefaultMappings(null);
    final List<VirtualFile> loadPath = RubyImplementationHandler.notNullFrom(mySdk).getLoadPath()
      .stream()
      .map(it -> VfsUtil.findFileByIoFile(new File(mappings.convertToLocal(it)), false))
      .filter(Objects::nonNull)
      .collect(Collectors.toList());
    if (loadPath.isEmpty()) {
      LOG.warn("Empty loadpath in " + mySdk);
      return;
    }

    LOG.debug("Processing default specs folder: ", defaultSpecsFolder);
    LOG.debug("Loadpaths for: ", mySdk, "; ", loadPath);

    for (VirtualFile specFile : defaultSpecsFolder.getChildren()) {
      final String name = getDefaultGemName(specFile);
      if ("test-unit".equals(name)) continue;
      final String version = getDefaultGemVersion(specFile);
      if (version == null) {
        continue;
      }
      final GemDataContext spec = new GemDataContext();
      spec.putData(GemsDataKeys.NAME, name);
      spec.putData(GemsDataKeys.VERSION, version);
      spec.putData(GemsDataKeys.SUMMARY, "This " + name + DEFAULT_GEM_SUMMARY_SUFFIX);
      spec.putData(GemsDataKeys.SDK, mySdk);
      spec.putData(GemsDataKeys.FROM_PATH, false);

      VirtualFile libFile = null;
      // Dashes in the gem name become path separators, so "net-telnet" is looked up as
      // "net/telnet" under each load-path root. The first root that contains it wins.
      final String libRelativePath = FileUtil.toSystemIndependentName(FileUtil.join(name.split("-")));
      for (VirtualFile loadPathRoot : loadPath) {
        libFile = loadPathRoot.findFileByRelativePath(libRelativePath);
        if (libFile != null) break;
      }

      if (libFile != null) {
        final GemInfo gemInfo = GemInfo.create(spec, libFile.getUrl(), null);
        if (gemInfo != null) {
          // The key is the URL of the found library file, so a default gem replaces any existing
          // entry with that same URL.
          gems.put(gemInfo.getUrl(), gemInfo);
          LOG.debug("Found gem ", gemInfo, " in ", libFile);
        } else {
          LOG.debug("Could not create a geminfo for ", spec, " and ", libFile);
        }
      } else {
        LOG.debug("Unable to find a library file for gem ", name, " relative path ", libRelativePath);
      }
    }
  }

  @Nullable
  public VirtualFile getRoot() {
    // In unit-test mode, unless enforceRefreshInTests(true) was called, the URL is looked up
    // without refreshing. Otherwise the file is refreshed and found, then refreshed synchronously
    // and recursively so that its children match the disk.
    final boolean forceRefresh = ourForceRefreshInTests || !ApplicationManager.getApplication().isUnitTestMode();
    final VirtualFile file = forceRefresh ? VirtualFileManager.getInstance().refreshAndFindFileByUrl(myGemUrl) : VirtualFileManager.getInstance().findFileByUrl(myGemUrl);
    if (forceRefresh && file != null && file.isValid()) {
      file.refresh(false, true);
    }
    return file;
  }

  public void unregisterLibraries(final LibraryTable.ModifiableModel modifiableModel) {
    LOG.debug("Removing all libraries for: ", myGemUrl, "; ", mySdk);
    getAllGems().forEach(it -> it.removeLibrary(modifiableModel));
  }

  /**
   * Returns a copy made under the read lock, so callers iterate it without holding the lock.
   */
  public Collection<GemInfo> getAllGems() {
    return myGemBoxState.compute((gems, removedGems) -> new ArrayList<>(gems.values()));
  }

  /**
   * Libraries are removed only for names that some box marked removed and that no box still holds.
   * For example, if box A's removed set has library name L and box B still holds a gem named L,
   * that library stays. Each box's removed set is cleared here, so a removal is acted on once. For
   * each remaining name, chooseBestGem picks one gem and hands it to updateLibraryByGemInfo.
   */
  public static void updateLibraries(@NotNull final LibraryTable.ModifiableModel modifiableModel,
                                     @NotNull final Map<String, String> libraryName2SourceRoots,
                                     @NotNull final Collection<? extends GemBox> gemBoxes) {
    final MultiMap<String, GemInfo> removedGems = new MultiMap<>();
    final MultiMap<String, GemInfo> gems = new MultiMap<>();
    for (GemBox gemBox : gemBoxes) {
      gemBox.myGemBoxState.doWrite((currentGems, currentRemovedGems) -> {
        currentGems.values().forEach(gem -> gems.putValue(gem.getLibraryName(), gem));
        currentRemovedGems.forEach(it -> removedGems.putValue(it.getLibraryName(), it));
        currentRemovedGems.clear();
      });
    }
    removedGems.keySet()
      .stream()
      .filter(it -> !gems.containsKey(it))
      .map(modifiableModel::getLibraryByName)
      .filter(Objects::nonNull)
      .forEach(
      library -> {
        LOG.debug("Removing library: ", library);
        modifiableModel.removeLibrary(library);
      }
    );
    gems.entrySet().stream()
      .map(it -> chooseBestGem(it.getValue()))
      .forEach(gem -> updateLibraryByGemInfo(modifiableModel, libraryName2SourceRoots, gem));
  }

  /**
   * Writes a "box" element with the URL attribute and one child element per gem state; create(Sdk,
   * Element) reads this layout back.
   */
  public Element getState() {
    final Element element = new Element(BOX);
    element.setAttribute(URL, myGemUrl);
    getAllGems().stream()
      .map(GemInfo::getState)
      .forEach(element::addContent);
    return element;
  }

  /**
   * Returns null unless the element is named "box" and has a url attribute. Child elements that
   * GemInfo.create cannot turn into a gem are dropped.
   */
  @Nullable
  public static GemBox create(@NotNull final Sdk sdk,
                                 @NotNull final Element element) {
    final String url = element.getAttributeValue(URL);
    if (Comparing.strEqual(element.getName(), BOX) && url != null) {
      final GemBox gemBox = new GemBox(sdk, url, false);
      gemBox.myGemBoxState.doWrite((gems, removedGems) -> {
        for (final Object o : element.getContent(new ElementFilter())) {
          final GemInfo gem = GemInfo.create(sdk, (Element)o);
          if (gem != null) {
            gems.put(gem.getUrl(), gem);
          }
        }
      });
      return gemBox;
    } else return null;
  }

  /**
   * With a version, returns a singleton list holding the first gem that matches both name and
   * version, or an empty set if none matches. Without a version, returns every gem with that name.
   */
  public Collection<GemInfo> findGem(@NotNull final String gemName,
                               @Nullable final String gemVersion) {
    final Set<GemInfo> result = new HashSet<>();
    for (GemInfo gem : getAllGems()) {
      if (Comparing.strEqual(gem.getName(), gemName)) {
        if (gemVersion != null) {
          if (Comparing.strEqual(gem.getVersion(), gemVersion)) {
            return Collections.singletonList(gem);
          }
        } else {
          result.add(gem);
        }
      }
    }
    return result;
  }
    
  public void addGem(final VirtualFile gemRoot) {
    myGemBoxState.doWrite((gems, removedGems) -> GemInfo.create(mySdk, gemRoot).forEach(gemInfo -> {
      gems.put(gemInfo.getUrl(), gemInfo);
    }));
  }

  /**
   * Removes the gem with exactly this URL; if there is none, it removes every gem whose URL starts
   * with it, such as all gems under a deleted folder. The keys are copied to an array first
   * because the map shrinks during the loop. The nested removeGem call relies on the reentrant
   * write lock.
   */
  public void removeGem(final VirtualFile gemRoot) {
    myGemBoxState.doWrite((gems, removedGems) -> {
      String url = gemRoot.getUrl();
      GemInfo gem = gems.get(url);
      if (gem != null) {
        removeGem(gem);
      } else {
        for (String key : ArrayUtilRt.toStringArray(gems.keySet())) {
          if (key.startsWith(url)) {
            removeGem(gems.get(key));
          }
        }
      }
    });
  }

  private void removeGem(final GemInfo currentGem) {
    myGemBoxState.doWrite((gems, removedGems) -> {
      gems.remove(currentGem.getUrl());
      // The removed gem is kept so that the next updateLibraries can drop its library if no box
      // still holds that name.
      removedGems.add(currentGem);
    });
  }

  @NotNull
  private static GemInfo chooseBestGem(@NotNull final Collection<? extends GemInfo> newGems) {
    // Ties are broken by url so that the choice does not depend on iteration order
    final GemInfo bestCurrentGem = Collections.min(
      newGems,
      (gem1, gem2) -> {
        int result = Boolean.compare(gem1.getRequirePaths().isEmpty(), gem2.getRequirePaths().isEmpty());
        if (result != 0) {
          return result;
        } else {
          result = Boolean.compare(gem1.getUrl().contains(RVM_GLOBAL), gem2.getUrl().contains(RVM_GLOBAL));
          if (result != 0) {
            return result;
          }
        }
        return gem1.getUrl().compareTo(gem2.getUrl());
      }
    );
    return bestCurrentGem;
  }

  private static void updateLibraryByGemInfo(@NotNull final LibraryTable.ModifiableModel modifiableModel,
                                             @NotNull final Map<String, String> libraryName2SourceRoots,
                                             @NotNull final GemInfo gemInfo) {
    final String libraryBaseName = gemInfo.getLibraryName();
    
    // TODO resolve names outside of this method.
    if (libraryName2SourceRoots.getOrDefault(libraryBaseName, "0") == "4") {
      return;
    }

    // The marker stored after creating the library makes a later call with the same library name
    // return early, so only one library is created per name while the map is in use.
    gemInfo.createLibrary(modifiableModel);
    libraryName2SourceRoots.put(libraryBaseName, "4");
  }

  /**
   * Equality uses only the SDK and the URL, so two boxes for the same folder are equal whatever
   * gems they hold.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final GemBox box = (GemBox)o;

    if (!mySdk.equals(box.mySdk)) {
      return false;
    }
    if (!myGemUrl.equals(box.myGemUrl)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = mySdk.hashCode();
    result = 31 * result + myGemUrl.hashCode();
    return result;
  }

  public static void enforceRefreshInTests(final boolean value) {
    ourForceRefreshInTests = value;
  }
}
