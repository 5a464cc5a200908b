// Stand-in for the host platform's com.intellij.openapi.options.SearchableConfigurable.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A settings page found by a unique id. */
public interface SearchableConfigurable extends Configurable {
  String getId();

  default Runnable enableSearch(String option) {
    return null;
  }

  /** A page with child pages. */
  interface Parent extends Configurable, Composite {
    default boolean hasOwnContent() {
      return false;
    }
  }

  /** Makes any page searchable: the id is the wrapped page's class name. */
  class Delegate implements SearchableConfigurable {
    private final Configurable myConfigurable;

    public Delegate(Configurable configurable) {
      myConfigurable = configurable;
    }

    @Override
    public String getId() {
      return myConfigurable instanceof SearchableConfigurable searchable ? searchable.getId() : myConfigurable.getClass().getName();
    }

    @Override
    public String getDisplayName() { return myConfigurable.getDisplayName(); }

    @Override
    public String getHelpTopic() { return myConfigurable.getHelpTopic(); }

    @Override
    public JComponent createComponent() { return myConfigurable.createComponent(); }

    @Override
    public boolean isModified() { return myConfigurable.isModified(); }

    @Override
    public void apply() throws ConfigurationException { myConfigurable.apply(); }

    @Override
    public void reset() { myConfigurable.reset(); }

    @Override
    public void disposeUIResources() { myConfigurable.disposeUIResources(); }
  }
}
