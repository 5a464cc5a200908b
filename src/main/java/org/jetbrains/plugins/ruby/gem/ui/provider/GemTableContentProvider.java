package org.jetbrains.plugins.ruby.gem.ui.provider;

import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Supplies the rows of a gem table: one list per gem name, holding each of its versions.
 */
public interface GemTableContentProvider {
  /**
   * EmptyGemProvider answers with an empty outer list.
   */
  List<List<GemInfo>> getPackedGems();
}
