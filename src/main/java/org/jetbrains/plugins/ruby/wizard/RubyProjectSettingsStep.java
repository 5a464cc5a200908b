/*
 * A project-settings wizard step that passes one shared settings object to Ruby framework
 * generators when it creates their peer. Each time the panel is selected, a Ruby peer re-reads the
 * SDK and location from the shared settings. dispose clears those shared settings.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;

import org.jetbrains.annotations.NotNull;

public class RubyProjectSettingsStep<T extends RubyProjectSettings> extends ProjectSettingsStepBase<T> {

  @NotNull
  private final RubyProjectSharedSettings mySharedSettings;

  public RubyProjectSettingsStep(@NotNull DirectoryProjectGenerator<T> projectGenerator,
                                 @NotNull AbstractNewProjectStep.AbstractCallback callback,
                                 @NotNull RubyProjectSharedSettings sharedSettings) {
    super(projectGenerator, callback);
    mySharedSettings = sharedSettings;
  }

  @Override
  public ProjectGeneratorPeer<T> getPeer() {
    return super.getPeer();
  }

  @Override
  public void onPanelSelected() {
    ProjectGeneratorPeer<T> peer = getPeer();
    // Only Ruby peers are refreshed, and this happens before the base class handles the selection.
    if (peer instanceof RubyGeneratorPeer) {
      ((RubyGeneratorPeer<T>)peer).refreshSharedSettings();
      ((RubyGeneratorPeer<T>)peer).refreshLocationField(myLocationField);
    }
    super.onPanelSelected();
  }

  @NotNull
  @Override
  protected NotNullLazyValue<ProjectGeneratorPeer<T>> createLazyPeer() {
    // Only framework generators receive the shared settings; other generators get the default
    // peer.
    if (myProjectGenerator instanceof RubyFrameworkProjectGenerator){
      return ((RubyFrameworkProjectGenerator<T>)myProjectGenerator).createLazyPeer(mySharedSettings);
    }
    return super.createLazyPeer();
  }

  public void dispose() {
    mySharedSettings.clear();
  }
}
