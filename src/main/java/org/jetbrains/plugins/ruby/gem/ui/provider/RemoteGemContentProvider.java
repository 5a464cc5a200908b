/*
 * Supplies a gem table from a fixed collection of gems given at construction; every request packs
 * that collection into grouped lists through GemUtil.
 */
package org.jetbrains.plugins.ruby.gem.ui.provider;

import java.util.Collection;
import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;

public class RemoteGemContentProvider implements GemTableContentProvider {
  private final Collection<GemInfo> myGems;

  public RemoteGemContentProvider(final Collection<GemInfo> gems) {
    // The caller's collection is stored as given, not copied.
    myGems = gems;
  }

  public List<List<GemInfo>> getPackedGems() {
    return GemUtil.getPackedGems(myGems);
  }
}
