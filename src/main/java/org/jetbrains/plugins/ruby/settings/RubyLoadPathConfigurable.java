/*
 * Edits one module's Ruby load path in a settings tab. createComponent copies the module's stored
 * paths into a working list and builds the chooser panel around that list. isModified and reset go
 * straight to the panel. apply lets the panel commit, then writes the working list back to the
 * module settings. The other methods use the panel that createComponent builds, so they depend on
 * it having run first.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;
import org.jetbrains.plugins.ruby.ruby.module.ui.loadPath.RLoadPathChooserPanel;

public class RubyLoadPathConfigurable implements Configurable {

  private final Module myModule;
  private RLoadPathChooserPanel myRLoadPathChooserPanel;
  private List<String> myLoadPaths;

  public RubyLoadPathConfigurable(final Module module) {
    myModule = module;
  }

  public String getDisplayName() {
    return RBundle.message("module.settings.dialog.load.path.tab.title");
  }

  public String getHelpTopic() {
    return "reference.settingsdialog.project.structure.ruby.load.path";
  }

  public JComponent createComponent() {
    final RubyModuleSettings rubyModuleSettings = RubyModuleSettings.getInstance(myModule);
    // Copied so the panel works on its own list rather than on the one the settings return; apply
    // stores this copy.
    myLoadPaths = new ArrayList<>(rubyModuleSettings.getLoadPaths());
    myRLoadPathChooserPanel = new RLoadPathChooserPanel(myLoadPaths, myModule.getProject());

    return myRLoadPathChooserPanel.getContentPane();
  }

  public boolean isModified() {
    return myRLoadPathChooserPanel.isModified();
  }

  public void apply() throws ConfigurationException {
    // Runs before setLoadPathDirs, so whatever the panel commits is in place when myLoadPaths is
    // stored.
    myRLoadPathChooserPanel.apply();
    final RubyModuleSettings rubyModuleSettings = RubyModuleSettings.getInstance(myModule);
    rubyModuleSettings.setLoadPathDirs(myLoadPaths);
  }

  public void reset() {
    myRLoadPathChooserPanel.reset();
  }

  public void disposeUIResources() {

  }
}
