/*
 * Supplies a reloadable panel with RailsApps GitHub repositories as name and description pairs,
 * with the most starred repositories first. updateValuesAsynchronously runs a fetch on a pooled
 * thread, or inline in unit test mode, where the action returns at once. The fetch downloads the
 * user's repository JSON into a cache file, parses it, drops two named repositories and hands the
 * result to the panel on the UI thread. getCachedValues reads the same cache file on the dispatch
 * thread without downloading. Parsing fills two builder fields that getNameDescriptionPairs then
 * builds, so the builders are shared state that toReposSet must reset before they are built.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Ordering;
import com.google.common.io.Files;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.javascript.boilerplate.GithubDownloadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.ComparableComparator;
import com.intellij.platform.templates.github.GeneratorException;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.ReloadablePanel;
import com.intellij.util.ui.UIUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RailsAppSampleProvider implements ReloadablePanel.DataProvider<Pair<String, String>> {
  private static final Logger LOG = Logger.getInstance(RailsAppSampleProvider.class);
  /**
   * GitHub API endpoint that lists the RailsApps user's repositories; it is also shown in the
   * error link and the log messages.
   */
  private static final String RAILS_APPS_REPOS_URL = "https://api.github.com/users/RailsApps/repos";

  private static final String REPOS_JSON = "rails-apps-repos.json";

  /**
   * Used as the name of the only pair the panel receives when the download fails.
   */
  static final String CONNECTION_ERROR_RETRY_MSG = "Connection error. Retry.";

  private final ReloadablePanel<Pair<String, String>> myReloadablePanel;
  /**
   * Both builders are replaced on each parse in toReposSet and are read only through
   * getNameDescriptionPairs.
   */
  private ImmutableSortedMap.Builder<String, Integer> myStargazersMap;
  private ImmutableMap.Builder<String, String> myDescriptionMap;

  RailsAppSampleProvider(@NotNull ReloadablePanel<Pair<String, String>> reloadablePanel) {
    this.myReloadablePanel = reloadablePanel;
  }

  private Runnable createGetRailsAppNamesAction() {
    return new Runnable() {
      public void run() {

        // In unit test mode nothing is fetched and the panel never receives new values.
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          return;
        }

        try {
          // The parsed set is a LinkedHashSet, so removing the two repositories below keeps the
          // star order of the rest.
          final Set<Pair<String, String>> nameDescriptionPairs = fetchReposInfo();
          removeNotARailsApp(nameDescriptionPairs, "rails-composer");
          removeNotARailsApp(nameDescriptionPairs, "rails3-application-templates");

          // The panel is updated on the UI thread because this code runs on a pooled thread.
          UIUtil.invokeLaterIfNeeded(new Runnable() {
            public void run() {
              myReloadablePanel.onUpdateValues(nameDescriptionPairs);
            }
          });
        }
        catch (final IOException e) {

          final String textHTML = "Sorry, cannot fetch <a href=\"" + RAILS_APPS_REPOS_URL + "\">RailsApp Samples</a>. Please try later.";

          UIUtil.invokeLaterIfNeeded(new Runnable() {
            public void run() {
              // The failure shows up as one pair whose description is an HTML message with a link
              // to the API endpoint.
              myReloadablePanel.onUpdateValues(ContainerUtil.set(Pair.create(CONNECTION_ERROR_RETRY_MSG, textHTML)));
            }
          });

          LOG.warn("Cannot fetch RailsApp Samples from " + RAILS_APPS_REPOS_URL, e);
        }
        catch (GeneratorException e) {
          LOG.warn("Malformed JSON received from " + RAILS_APPS_REPOS_URL, e);
        }
      }
    };
  }

  /**
   * Removes at most one pair, the first whose name equals appName; the set is left unchanged if no
   * such pair exists.
   */
  private static void removeNotARailsApp(@NotNull final Set<Pair<String, String>> nameDescriptionPairs, @NotNull final String appName) {
    Pair<String, String> name = ContainerUtil.find(nameDescriptionPairs, new Condition<Pair<String, String>>() {
      public boolean value(Pair<String, String> pair) {
        return pair.getFirst().equals(appName);
      }
    });
    if(name != null) {
      nameDescriptionPairs.remove(name);
    }
  }

  @NotNull
  protected Set<Pair<String, String>> getNameDescriptionPairs() {
    // Only names that have a star count appear in the result, and a name without a description
    // gets a null second element.
    ImmutableSortedMap<String, Integer> stargazerMap = myStargazersMap.build();
    // With stars a=5, b=12 and c=5, the order is b, a, c: the sort is stable over the alphabetical
    // key set, so ties stay alphabetical.
    final ImmutableList<String> sortedNames = sortKeysByValue(stargazerMap, new ComparableComparator.Descending());
    // build throws IllegalArgumentException if the JSON repeated a name, which is standard Guava
    // builder behaviour.
    final ImmutableMap<String, String> descriptionMap = myDescriptionMap.build();
    LinkedHashSet<Pair<String, String>> nameDescriptionPairs = new LinkedHashSet<Pair<String, String>>();
    for (String name : sortedNames) {
      nameDescriptionPairs.add(Pair.create(name, descriptionMap.get(name)));
    }
    return nameDescriptionPairs;
  }

  private static <K, V> ImmutableList<K> sortKeysByValue(final Map<K, V> map, final Comparator<? super V> valueComparator) {
    Ordering<K> ordering = new Ordering<K>() {
      @Override
      public int compare(K left, K right) {
        // Every key comes from the map itself, so both lookups find a value.
        return valueComparator.compare(map.get(left), map.get(right));
      }
    };
    return ordering.immutableSortedCopy(map.keySet());
  }

  private Set<Pair<String, String>> fetchReposInfo() throws IOException, GeneratorException {
    final File cacheFile = getRailsAppCacheFile();
    // The JSON is downloaded into the same cache file that getCachedValues reads, so each
    // successful fetch refreshes the cached list as well.
    GithubDownloadUtil.downloadAtomically(null, RAILS_APPS_REPOS_URL, cacheFile, RailsAppSampleProjectGenerator.RAILS_APPS_USERNAME, "all");

    return readReposFromFile(cacheFile);
  }

  @NotNull
  private Set<Pair<String, String>> readReposFromFile(@NotNull File file) throws GeneratorException{
    String tagFileContent;
    try {
      tagFileContent = Files.toString(file, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      // A read failure is wrapped, so callers deal only with GeneratorException.
      throw new GeneratorException("Can not read '" + file.getAbsolutePath() + "'!", e);
    }

    try {
      return parseContent(tagFileContent);
    }
    catch (GeneratorException e) {
      LOG.info("Rails app temaplates file parsing error", e);
      throw e;
    }
  }

  @NotNull
  private Set<Pair<String, String>> parseContent(@NotNull String tagFileContent) throws GeneratorException {
    // Blank content is rejected before the parser is called.
    if (tagFileContent.trim().isEmpty()) {
      throw new GeneratorException("Can not parse fetched rails app templates: got empty response");
    }
    JsonElement jsonRoot;
    try {
      jsonRoot = new JsonParser().parse(tagFileContent);
    }
    catch (Exception e) {
      // Any parser exception becomes a GeneratorException, and the original exception is not
      // attached.
      throw new GeneratorException("Can not parse fetched version list: malformed JSON was received");
    }

    return toReposSet(jsonRoot);
  }

  @NotNull
  private Set<Pair<String, String>> toReposSet(@NotNull JsonElement jsonElement) throws GeneratorException {
    // The response must be a top-level JSON array of repository objects.
    if (!(jsonElement instanceof JsonArray)) {
      throw new GeneratorException("jsonElement is expected be instance of " + JsonArray.class.getName());
    }

    final JsonArray jsonArray = (JsonArray) jsonElement;

    // New builders on each parse stop entries from an earlier parse from leaking into this one.
    myStargazersMap = ImmutableSortedMap.naturalOrder();
    myDescriptionMap = ImmutableMap.builder();


    for (JsonElement obj : jsonArray) {
      // A single element that is not an object aborts the whole parse.
      if (!(obj instanceof JsonObject)) {
        throw new GeneratorException("Unexpected child element " + obj.getClass().getName());
      }

      final JsonObject jsonObject = (JsonObject) obj;

      String name = parseElement(jsonObject, "name");
      String description = parseElement(jsonObject, "description");
      String stargazerCount = parseElement(jsonObject, "stargazers_count");

      // Entries without a name are skipped entirely.
      if (name != null) {
        if (description != null) {
          myDescriptionMap.put(name, description);
        }

        if (stargazerCount != null) {
          try {
            myStargazersMap.put(name, Integer.valueOf(stargazerCount));
          }
          catch (NumberFormatException e) {
            LOG.warn("Stargazer for " + name + " isn't an integer: " + stargazerCount);
            myStargazersMap.put(name, 0);
          }
        }
      }
    }

    return getNameDescriptionPairs();
  }

  @Nullable
  private static String parseElement(@NotNull JsonObject element, @NotNull String category) {
    JsonElement nameElement = element.get(category);
    String name = null;
    // A missing field or a JSON null gives null instead of a string.
    if (nameElement != null && !nameElement.isJsonNull()) {
      name = nameElement.getAsString();
    }
    return name;
  }

  @NotNull
  private static File getRailsAppCacheFile() {
    return new File(GithubDownloadUtil.getUserCacheDir(RailsAppSampleProjectGenerator.RAILS_APPS_USERNAME), REPOS_JSON);
  }

  @Nullable
  public Set<Pair<String, String>> getCachedValues() {
    // Asserts that the caller is on the dispatch thread.
    ApplicationManager.getApplication().assertIsDispatchThread();
    final File cacheFile = getRailsAppCacheFile();
    if (cacheFile.isFile()) {
      try {
        // Any read or parse failure is logged and gives null, so null means there is no usable
        // cache.
        return readReposFromFile(cacheFile);
      }
      catch (GeneratorException e) {
        LOG.warn("Can't read rails app templates cache file " + cacheFile.getAbsolutePath(), e);
      }
    }
    return null;
  }

  @Override
  public void updateValuesAsynchronously() {
    final Runnable action = createGetRailsAppNamesAction();
    // Unit test mode runs the action inline, and the action then returns at once.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      action.run();
    }
    else {
      ApplicationManager.getApplication().executeOnPooledThread(action);
    }
  }
}
