/*
 * Module settings page for the locale folders. createComponent copies the module's stored folder
 * list and gives that same list object to the chooser panel. isModified, apply and reset delegate
 * to the panel, so createComponent must run before any of them.
 */
package org.jetbrains.plugins.ruby.i18n.config;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;

public class I18nConfigurable implements Configurable {
  private final Module myModule;
  private I18nFoldersChooserPanel myI18nFoldersChooserPanel;
  /**
   * Working copy shared with the panel; it is written back to RubyModuleSettings only in apply.
   */
  private List<String> myI18nFolders;

  public I18nConfigurable(Module module) {
    myModule = module;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return RBundle.message("module.settings.dialog.i18n.folders.tab.title");
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return null;
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    //copy the list so that it can be modified.
    myI18nFolders = new ArrayList<>(RubyModuleSettings.getInstance(myModule).getI18nFolders());

    myI18nFoldersChooserPanel = new I18nFoldersChooserPanel(myI18nFolders, myModule.getProject());
    return myI18nFoldersChooserPanel.getContentPane();
  }

  @Override
  public boolean isModified() {
    return myI18nFoldersChooserPanel.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    // The panel is applied first, and then the shared list is stored, so the settings receive the
    // list after the panel's apply has run.
    myI18nFoldersChooserPanel.apply();
    RubyModuleSettings.getInstance(myModule).setI18nFolders(myI18nFolders);
  }

  @Override
  public void reset() {
    // Only the panel is reset; the module settings are not read again here.
    myI18nFoldersChooserPanel.reset();
  }

  @Override
  public void disposeUIResources() {

  }
}
