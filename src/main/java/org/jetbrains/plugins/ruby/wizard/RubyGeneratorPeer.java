/*
 * Builds the settings UI for a Ruby new-project wizard step and keeps it in sync with a shared
 * settings object that carries the chosen SDK and project location between steps. Each peer
 * creates its settings object lazily, once, in initSettings. getComponent depends on that object,
 * so it calls initSettings before building the panel or touching the gemset. The initial SDK is
 * the shared SDK if one is set. Otherwise it is the default project's SDK when that is a Ruby or
 * JRuby SDK. Failing both, it is the lowest local Ruby/JRuby SDK by SdkComparator. Later SDK
 * changes are written back to the shared settings through a listener.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.GeneratorPeerImpl;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.Consumer;

import java.io.File;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.ui.SdkComparator;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public abstract class RubyGeneratorPeer<T extends RubyProjectSettings> extends GeneratorPeerImpl<T> {

  @NotNull
  private final RubyProjectSharedSettings mySharedSettings;
  /**
   * Set by getComponent; it turns a name into a path under the base directory and writes that path
   * into the location field. Subclasses read it through getUpdateLocationConsumer.
   */
  private Consumer<String> myUpdateLocationConsumer;
  /**
   * Null until initSettings runs; after that the same instance is returned for the life of the
   * peer.
   */
  protected T mySettings;

  public RubyGeneratorPeer(@NotNull RubyProjectSharedSettings sharedSettings) {
    mySharedSettings = sharedSettings;
  }

  @NotNull
  protected abstract T createSettings();


  @NotNull
  public abstract JPanel getSettingsPanel(@NotNull T settings, @NotNull final Runnable checkValid);

  @NotNull
  protected abstract ValidationResult doValidate();

  @Nullable
  @Override
  public ValidationInfo validate() {
    final ValidationResult result = doValidate();
    String message = result.getErrorMessage();
    // A failed result with no message gives null, so the wizard treats it as valid.
    if (!result.isOk() && message != null) {
      return new ValidationInfo(message);
    }
    return null;
  }

  @NotNull
  @Override
  public JComponent getComponent(@NotNull final TextFieldWithBrowseButton locationField, @NotNull final Runnable checkValid) {
    final Consumer<String> updateLocation = location -> {
      // Picks a file under the base directory that does not exist yet, so an existing directory is
      // not offered as the new location.
      File file = FileUtil.findSequentNonexistentFile(new File(ProjectUtil.getBaseDir()), location, "");
      locationField.setText(file.getAbsolutePath());
    };

    // Must come before getSettingsPanel and updateRVMGemset, which both use mySettings.
    final T settings = initSettings();

    setLocationConsumer(updateLocation);
    // remember the initial project location if none is stored yet
    if (StringUtil.isEmpty(mySharedSettings.projectLocation)) {
      mySharedSettings.projectLocation = getProjectLocation(locationField);
    }
    JPanel panel = getSettingsPanel(settings, checkValid);
    // Brings the gemset state in line with the field's starting text; this does nothing if no
    // gemset updater was registered.
    mySettings.updateRVMGemset(locationField.getText());

    locationField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull final DocumentEvent e) {
        final String projectLocation = getProjectLocation(locationField);
        mySettings.updateRVMGemset(projectLocation);
        // Subclasses can return false so that edits update only the gemset and leave the shared
        // location alone.
        if (shouldRememberProjectLocation()) {
          mySharedSettings.projectLocation = projectLocation;
        }
      }
    });
    return panel;
  }

  protected boolean shouldRememberProjectLocation() {
    return true;
  }

  @NotNull
  private static String getProjectLocation(@NotNull TextFieldWithBrowseButton locationField) {
    return locationField.getText().trim();
  }

  @NotNull
  @Override
  public T getSettings() {
    return mySettings;
  }

  @NotNull
  public T initSettings() {
    // Returning early on repeat calls means the SDK listener below is registered only once.
    if (mySettings != null){
      return mySettings;
    }
    mySettings = createSettings();
    Sdk sdk = getSdkForInit();
    // A null SDK leaves the settings' SDK as it was, yet the shared SDK is still set to null
    // below.
    if (sdk != null) {
      mySettings.setSdk(sdk);
    }

    mySharedSettings.sdk = sdk;
    // Each later setSdk with a different SDK is copied into the shared settings, so other steps
    // start with it.
    mySettings.addSdkChangeListener(sdk1 -> mySharedSettings.sdk = sdk1);
    return mySettings;
  }

  public void refreshSharedSettings() {
    // Broadcasts through the share listeners rather than calling setSdk, so change listeners do
    // not fire; initSettings must have run first.
    mySettings.shareSdk(getSdkForInit());
  }


  protected void refreshLocationField(@NotNull TextFieldWithBrowseButton locationField) {
    // Setting the text fires the document listener in getComponent, which updates the gemset and
    // may store the same location back.
    locationField.setText(mySharedSettings.projectLocation);
  }

  @Nullable
  private Sdk getSdkForInit() {
    if (mySharedSettings.sdk != null) {
      return mySharedSettings.sdk;
    }
    Sdk sdk = getDefaultSdk();
    // A non-Ruby default SDK falls through to suggestDefaultSdk, which looks for a local Ruby SDK.
    return sdk != null && (sdk.getSdkType() == RubySdkType.getInstance() || sdk.getSdkType() == JRubySdkType.getInstance())
           ? sdk : suggestDefaultSdk();
  }

  private static Sdk getDefaultSdk() {
    return ProjectRootManager.getInstance(ProjectManager.getInstance().getDefaultProject()).getProjectSdk();
  }

  protected Consumer<String> getUpdateLocationConsumer() {
    return myUpdateLocationConsumer;
  }

  public void setLocationConsumer(final Consumer<String> updateLocation) {
    myUpdateLocationConsumer = updateLocation;
  }

  @Nullable
  private static Sdk suggestDefaultSdk() {
    final Project defaultProject = ProjectManager.getInstance().getDefaultProject();
    final Sdk defaultSdk = ProjectRootManager.getInstance(defaultProject).getProjectSdk();
    if (defaultSdk != null && Stream.of(RubySdkType.getInstance(), JRubySdkType.getInstance()).anyMatch(t -> defaultSdk.getSdkType() == t)) {
      return defaultSdk;
    }


    // Remote interpreters are skipped; of the local ones, the first by SDK_COMPARATOR wins, or
    // null if there are none.
    return Stream.concat(ProjectJdkTable.getInstance().getSdksOfType(RubySdkType.getInstance()).stream(),
                         ProjectJdkTable.getInstance().getSdksOfType(JRubySdkType.getInstance()).stream())
                 .filter(sdk -> !RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk))
                 .min(SdkComparator.SDK_COMPARATOR)
                 .orElse(null);
  }
}
