/*
 * Holds raw gem list output from the gem tool, keyed by repository URL for remote sources and by
 * SDK name for the local gems, and parses it into GemInfo on every getGems call. Only the remote
 * URLs are persisted, as entry elements under a versioned state element, and loadState restores
 * them with null values so each list is fetched when first asked for. refresh nulls every cached
 * value so the next getGems fetches again, and setUrls brings the URL keys in line with a given
 * list.
 */
package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.text.VersionComparatorUtil;

import gnu.trove.THashMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;

@State(name = "RemoteGemsState", storages = @Storage(value = "gemmanager.xml", roamingType = RoamingType.DISABLED))
public class CachingRemoteGemProvider implements PersistentStateComponent<Element> {

  private static final Logger LOG = Logger.getInstance(CachingRemoteGemProvider.class);

  @NonNls private static final String VERSION = "3";
  @NonNls private static final String ENTRY_ELEMENT_NAME = "entry";
  @NonNls private static final String URL_ATTR_NAME = "url";
  @NonNls private static final String VERSION_ATTR_NAME = "version";

  /**
   * URL to raw list output; a null value marks a known URL whose list has not been fetched yet or
   * was cleared by refresh.
   */
  @NonNls private final Map<String, String> myCache = new HashMap<>();

  {
    addDefaultGemUrls(myCache);
  }

  /**
   * SDK name to raw output listing the gems of that SDK.
   */
  private final Map<String, String> mySdkCache = new HashMap<>();

  private static void addDefaultGemUrls(@NotNull Map<String, String> cache) {
    cache.put("http://gems.github.com", null);
  }

  public static CachingRemoteGemProvider getInstance() {
    return ServiceManager.getService(CachingRemoteGemProvider.class);
  }

  public List<GemInfo> getGems(@Nullable String url,
                               @NotNull Sdk sdk,
                               @Nullable Module module,
                               @Nullable BooleanSupplier shouldCancel,
                               @NotNull String version) {
    // A null or empty URL selects the SDK's local gems rather than a remote repository.
    final boolean isLocal = StringUtil.isEmpty(url);
    String gems = isLocal ? mySdkCache.get(sdk.getName()) : myCache.get(url);
    // Fetches only when nothing is cached for the key, and not for a module that is already
    // disposed.
    if (gems == null && (module == null || !module.isDisposed())) {
      //ask gem tool
      gems = GemRunner.list(module, sdk, url, shouldCancel, version);
      if (isLocal) {
        // Reuses an equal String already cached for another SDK, so SDKs with identical output
        // share one instance.
        for (String loadedGems : mySdkCache.values()) {
          if (loadedGems != null && loadedGems.equals(gems)) {
            gems = loadedGems;
            break;
          }
        }
        mySdkCache.put(sdk.getName(), gems);
      } else {
        myCache.put(url, gems);
      }
    }
    // Gem versions below 1.2.0 use the old list format: for "1.1.9" the compare is negative and
    // oldGems is true.
    final boolean oldGems = VersionComparatorUtil.compare(version, "1.2.0") < 0;
    if (gems != null) {
      List<GemInfo> gemInfos = GemListParser.parse(gems, url != null ? url : "", oldGems);
      if (gemInfos.isEmpty() && !StringUtil.isEmpty(gems)) {
        LOG.warn("Remote repo [" + url + "] doesn't contain gems info.\nFull trace:\n" + gems);
      }
      return gemInfos;
    }
    // Reached when nothing was cached and fetching was skipped because the module is disposed.
    return Collections.emptyList();
  }

  /**
   * delete cached data to update remote Gems
   */
  public void refresh() {
    // Keys are kept so the configured URLs survive; only their fetched lists are dropped.
    for (String s : myCache.keySet()) {
      myCache.put(s, null);
    }
    for (String s : mySdkCache.keySet()) {
      mySdkCache.put(s, null);
    }
  }

  public String[] getCachedUrls() {
    Set<String> urls = new TreeSet<>(myCache.keySet());
    // The empty string stands for the local SDK source, as in getGems, and sorts before every URL
    // in the TreeSet.
    urls.add("");
    return ArrayUtilRt.toStringArray(urls);
  }

  @Override
  public Element getState() {
    Element result = new Element("state");
    if (myCache.isEmpty()) {
      return result;
    }
    final Map<String, String> defaults = new THashMap<>();
    addDefaultGemUrls(defaults);
    // Nothing is written when only the defaults are present; loading a state with no version
    // attribute adds the defaults back.
    if (defaults.equals(myCache)) {
      return result;
    }
    // The version attribute tells loadState that the default URLs are already among the entries
    // and need not be added again.
    result.setAttribute(VERSION_ATTR_NAME, VERSION);
    for (String key : myCache.keySet()) {
      Element url = new Element(ENTRY_ELEMENT_NAME);
      url.setAttribute(URL_ATTR_NAME, key);
      result.addContent(url);
    }
    return result;
  }

  @Override
  public void loadState(@NotNull Element state) {
    if (state != null) {
      myCache.clear();
      String settingsVersion = state.getAttributeValue(VERSION_ATTR_NAME);
      final boolean isRecentVersion = VERSION.equals(settingsVersion);
      // Any version other than "3", including none, gets the default URLs added before the stored
      // entries are read.
      if (!isRecentVersion) {
        addDefaultGemUrls(myCache);
      }
      for (Object child : state.getChildren()) {
        Element entry = (Element)child;
        final String url = entry.getAttributeValue(URL_ATTR_NAME);
        // skip obsolete default urls stored by older settings versions
        if (url != null
            && (isRecentVersion
            || (settingsVersion != null && settingsVersion.compareTo("1") >= 0 || !"http://gems.rubyforge.org".equals(url))
               && (settingsVersion != null && settingsVersion.compareTo("2") >= 0 || !"http://gemcutter.org".equals(url))
               && (settingsVersion != null && settingsVersion.compareTo("3") >= 0 || !"http://gems.rubyonrails.org/".equals(url)))) {
          // For settings version "2", the rubyforge and gemcutter checks pass but the rubyonrails
          // URL is skipped because "2" sorts before "3"; with no version all three are skipped.
          myCache.put(url, null);
        }
      }
    }
  }

  /**
   * Existing URLs still in items keep their fetched lists; removed ones lose them, and new ones
   * start unfetched.
   */
  public void setUrls(List<String> items) {
    for (String oldUrl : getCachedUrls()) {
      if (!items.contains(oldUrl)) {
        myCache.remove(oldUrl);
      }
    }
    for (String newUrl : items) {
      if (!myCache.keySet().contains(newUrl)) {
        myCache.put(newUrl, null);
      }
    }
  }
}
