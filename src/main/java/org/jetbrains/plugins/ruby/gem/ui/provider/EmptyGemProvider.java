package org.jetbrains.plugins.ruby.gem.ui.provider;

import java.util.Collections;
import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Gives no gems; a table shows it while no SDK is chosen.
 */
public final class EmptyGemProvider implements GemTableContentProvider {
  /**
   * The single shared instance; the constructor is private and the object holds no state.
   */
  public static final EmptyGemProvider EMPTY_GEM_PROVIDER = new EmptyGemProvider();

  private EmptyGemProvider() {
  }

  @Override
  public List<List<GemInfo>> getPackedGems() {
    // An empty outer list, so the table shows no rows.
    return Collections.emptyList();
  }
}
