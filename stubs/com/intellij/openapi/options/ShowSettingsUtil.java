// Stand-in for the host platform's com.intellij.openapi.options.ShowSettingsUtil.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import standin.Host;
import standin.PluginXml;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens settings pages. The stand-in host has no one to edit them: a page is created, reset from the stored settings,
 * printed, and closed with OK (applied if it reports a change).
 */
public class ShowSettingsUtil {
  private static final String[] PAGE_EXTENSIONS = {"com.intellij.projectConfigurable", "com.intellij.applicationConfigurable"};
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return ourInstance;
  }

  public static String getSettingsMenuName() {
    return "Settings";
  }

  /** Opens the registered page whose display name (or id) is the one given. */
  public void showSettingsDialog(Project project, String nameToSelect) {
    for (Configurable configurable : registeredPages()) {
      if (nameToSelect.equals(configurable.getDisplayName())
          || configurable instanceof SearchableConfigurable searchable && nameToSelect.equals(searchable.getId())) {
        editConfigurable(project, configurable);
        return;
      }
    }
    System.out.println("[settings] no page named " + nameToSelect);
  }

  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
    for (Configurable configurable : registeredPages()) {
      if (configurableClass.isInstance(configurable)) {
        editConfigurable(project, configurable);
        return;
      }
    }
    System.out.println("[settings] no page of " + configurableClass.getName());
  }

  /**
   * Unlike the platform, which opens a modal dialog and returns whether the user closed it with
   * OK, this stub shows no dialog, applies the page only when isModified reports a change, and
   * gives false only when apply throws.
   */
  public boolean editConfigurable(Project project, Configurable configurable) {
    System.out.println("[settings] " + configurable.getDisplayName());
    try {
      configurable.createComponent();
      configurable.reset();
      if (configurable.isModified()) configurable.apply();
      return true;
    }
    catch (ConfigurationException e) {
      System.out.println("[settings] " + e.getTitle() + ": " + e.getMessage());
      return false;
    }
    finally {
      configurable.disposeUIResources();
    }
  }

  private static List<Configurable> registeredPages() {
    List<Configurable> pages = new ArrayList<>();
    Host host;
    try {
      host = Host.get();
    }
    catch (IllegalStateException notStarted) {
      return pages;
    }
    for (String extension : PAGE_EXTENSIONS) {
      for (PluginXml.Entry entry : host.entries(extension)) {
        Object page = host.instance(entry);
        if (page instanceof ConfigurableProvider provider) page = provider.canCreateConfigurable() ? provider.createConfigurable() : null;
        if (page instanceof Configurable configurable) pages.add(configurable);
      }
    }
    return pages;
  }
}
