// Stand-in for the host platform's com.intellij.openapi.options.Configurable.
package com.intellij.openapi.options;

/** A settings page with a name in the settings tree. */
public interface Configurable extends UnnamedConfigurable {
  Configurable[] EMPTY_ARRAY = new Configurable[0];

  String getDisplayName();

  default String getHelpTopic() {
    return null;
  }

  /** A page that scrolls its own content. */
  interface NoScroll {
  }

  /** A page that fills the settings area without a margin. */
  interface NoMargin {
  }

  /** A page with child pages. */
  interface Composite {
    Configurable[] getConfigurables();
  }
}
