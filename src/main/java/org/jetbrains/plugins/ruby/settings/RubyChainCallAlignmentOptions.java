package org.jetbrains.plugins.ruby.settings;

import org.jetbrains.plugins.ruby.RBundle;

/**
 * The choices of {@link RubyCodeStyleSettings#CHAIN_CALLS_ALIGNMENT}: 0 leaves chained calls as they
 * are, 1 aligns every part of a chain with its first call, 2 aligns only the dots.
 */
public final class RubyChainCallAlignmentOptions {
  /**
   * In the form that a custom option with choices takes: the names shown, then the values stored.
   */
  public static final Object[] OPTIONS = {
    new String[]{
      RBundle.message("ruby.code.style.chain.methods.alignment.none"),
      RBundle.message("ruby.code.style.chain.methods.alignment.chain"),
      RBundle.message("ruby.code.style.chain.methods.alignment.dots")},
    new int[]{0, 1, 2}
  };

  /**
   * This class holds only constants and has no instances. The names and values of OPTIONS pair up
   * by position, so both arrays must change together.
   */
  private RubyChainCallAlignmentOptions() {
  }
}
