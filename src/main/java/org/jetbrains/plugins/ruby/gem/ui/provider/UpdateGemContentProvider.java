/*
 * Builds a gem table of available updates. From a collection of remote gems it keeps each one
 * whose name matches a gem group listed by a filter provider and whose version the gem comparator
 * ranks higher than that group's first gem. Filtering runs once, in the constructor, so the table
 * reflects the filter provider's gems at that moment. The full set of remote gems stays available
 * unfiltered.
 */
package org.jetbrains.plugins.ruby.gem.ui.provider;

import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemComparator;

public class UpdateGemContentProvider implements GemTableContentProvider {
  private final Collection<GemInfo> myFilteredGems;
  private final Collection<GemInfo> myGems;
  private final GemTableContentProvider myFilterProvider;

  public UpdateGemContentProvider(final Collection<GemInfo> gems, final GemTableContentProvider filterProvider) {
    myFilterProvider = filterProvider;
    myGems = new HashSet<GemInfo>();
    GemInfo[] array = gems.toArray(GemInfo.EMPTY_ARRAY);
    Collections.addAll(myGems, array);
    // filter calls myFilterProvider, so that field has to be assigned before this line, as it is
    // above.
    myFilteredGems = filter(array);
  }

  private Collection<GemInfo> filter(final GemInfo[] gems) {
    final Set<GemInfo> result = new HashSet<GemInfo>();

    final List<List<GemInfo>> sdkGems = myFilterProvider.getPackedGems();
    final MultiMap<String, GemInfo> latestRemote = MultiMap.createSet();
    final GemComparator comparator = new GemComparator();

    for (GemInfo gem : gems) {
      latestRemote.putValue(gem.getName(), gem);
    }

    for (List<GemInfo> gem : sdkGems) {
      // Only the first gem of each group is compared. For example, remote rake 1.2 and 2.0 against
      // an SDK group headed by rake 1.5 keeps only 2.0.
      final GemInfo gemInfo = gem.get(0);

      final Collection<GemInfo> remote = latestRemote.get(gemInfo.getName());
      // A gem that appears only in the SDK and not among the remote gems yields no update.
      if (remote.isEmpty()) continue;

      for (GemInfo latest : remote) {
        if (latest != null && comparator.compare(latest, gemInfo) > 0) {
          result.add(latest);
        }

      }
    }

    return result;
  }

  public List<List<GemInfo>> getPackedGems() {
    return GemUtil.getPackedGems(myFilteredGems);
  }

  public Collection<GemInfo> getAllRemoteGems() {
    return myGems;
  }
}
