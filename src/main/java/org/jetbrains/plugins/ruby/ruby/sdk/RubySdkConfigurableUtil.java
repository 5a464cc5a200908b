/*
 * Offers a popup for adding a Ruby interpreter SDK. suggestAndAddSdk gathers interpreter homes
 * proposed by each given SdkType, adds fixed entries for creating a local, version-manager or
 * remote interpreter, and an RVM gemset entry when RVM SDKs exist, then passes everything to
 * showSuggestedHomesPopup. The chosen entry is acted on after the popup closes. Except for the
 * version-manager entry, each branch either hands the callback on or calls it with the new SDK.
 * Entries are plain strings that serve both as list items and as keys of a multimap from entry to
 * the SDK types it applies to.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.NullableConsumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.LinkedMultiMap;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.version.management.AbstractSdkRefresher;
import org.jetbrains.plugins.ruby.version.management.rvm.RVMSupportUtil;

public final class RubySdkConfigurableUtil {
  private static final Logger LOG = Logger.getInstance(RubySdkConfigurableUtil.class);

  private RubySdkConfigurableUtil() {
  }

  /**
   * Labels shown in the popup that also serve as multimap keys. onChosen compares the selected
   * string against them with equals, and treats any string that matches none of them as an
   * interpreter home path.
   */
  private static final String LOCAL = "New local...";
  private static final String REMOTE = "New remote...";
  private static final String RVM_GEMSET = "New RVM gemset...";
  private static final String LOCAL_VERSION_MANAGER = "New local version manager...";


  /**
   * Builds the entry map and opens the popup at point. selectedSdk is only passed along, to help
   * pick a preferred base for a new RVM gemset. sdkTypes must be non-empty, as the assertion
   * requires.
   */
  public static void suggestAndAddSdk(@Nullable final Project project,
                                      @NotNull final Sdk[] existingSdks,
                                      @NotNull final RelativePoint point,
                                      @NotNull final NullableConsumer<? super Sdk> callback,
                                      @Nullable final Sdk selectedSdk,
                                      @NotNull final SdkType... sdkTypes) {
    assert sdkTypes.length > 0;

    // Get auto-sdks
    final MultiMap<String, SdkType> suggestedSdkHomes = new LinkedMultiMap<>();
    // Each type proposes home paths, which SdkConfigurationUtil filters against existingSdks. A
    // path proposed by two types maps to both, in sdkTypes order. The LinkedMultiMap keeps paths
    // in the order first seen, so the popup lists them that way.
    for (SdkType sdkType : sdkTypes) {
      final Collection<String> sdkHomes = sdkType.suggestHomePaths();
      for (final String sdkHome : SdkConfigurationUtil.filterExistingPaths(sdkType, sdkHomes, existingSdks)) {
        suggestedSdkHomes.putValue(sdkHome, sdkType);
      }
    }
    // The action entries apply to all given types. put replaces any values already under a key.
    // Because these entries are added after the detected homes, they appear below them in the
    // popup.
    final Collection<SdkType> sdkTypesList = ContainerUtil.immutableList(sdkTypes);
    if (!sdkTypesList.isEmpty()) {
      suggestedSdkHomes.put(LOCAL, sdkTypesList);
      suggestedSdkHomes.put(LOCAL_VERSION_MANAGER, sdkTypesList);
      suggestedSdkHomes.put(REMOTE, sdkTypesList);
    }

    // The gemset entry is offered only when RVMSupportUtil finds at least one RVM SDK among
    // existingSdks.
    final List<Sdk> rvmSdks = RVMSupportUtil.getRVMSdks(existingSdks);
    if (rvmSdks.size() > 0) {
      suggestedSdkHomes.put(RVM_GEMSET, sdkTypesList);
    }
    if (suggestedSdkHomes.size() > 1) {
      showSuggestedHomesPopup(project, existingSdks, suggestedSdkHomes, point, callback, selectedSdk);
    }
    else {
      SdkConfigurationUtil.createSdk(project, existingSdks, callback, sdkTypes);
    }
  }

  private static void showSuggestedHomesPopup(@Nullable final Project project,
                                              @NotNull final Sdk[] existingSdks,
                                              @NotNull final MultiMap<String, SdkType> suggestedSdkHomes,
                                              @NotNull RelativePoint point,
                                              @NotNull final NullableConsumer<? super Sdk> callback,
                                              @Nullable final Sdk selectedSdk) {
    // Items are the multimap keys in insertion order; onChosen looks the values up again by the
    // chosen key.
    final List<String> list = new ArrayList<>(suggestedSdkHomes.keySet());
    ListPopupStep sdkHomesStep = new BaseListPopupStep<String>("Select Interpreter Path", list) {
      @Override
      @NotNull
      public String getTextFor(String value) {
        // Converts path separators to the platform's style for display; the action labels contain
        // no separators and show unchanged.
        return FileUtil.toSystemDependentName(value);
      }

      @Override
      public PopupStep onChosen(final String selectedValue, final boolean finalChoice) {
        // doFinalStep defers the action until the popup has closed. Each branch then works from
        // the types stored under the chosen key.
        return doFinalStep(() -> {
          final Collection<SdkType> s = suggestedSdkHomes.get(selectedValue);
          final SdkType[] sdkTypes = s.toArray(new SdkType[0]);

          if (LOCAL.equals(selectedValue)) {
            // Local creation is posted again with invokeLater at the current modality, so it runs
            // after the popup's own processing has finished.
            ApplicationManager.getApplication().invokeLater(() ->
                                                              SdkConfigurationUtil.createSdk(project, existingSdks, callback, false, sdkTypes), ModalityState.current());
          }
          else if (LOCAL_VERSION_MANAGER.equals(selectedValue)) {
            // Only opens the custom manager location chooser; callback is not called on this path.
            AbstractSdkRefresher.chooseCustomManagerLocation(project);
          }
          else if (REMOTE.equals(selectedValue)) {
            RubyRemoteInterpreterManager remoteInterpreterManager = RubyRemoteInterpreterManager.getInstance();
            // When the remote manager is disabled, no SDK is created and callback is not called;
            // an error dialog naming the settings menu is shown instead.
            if (remoteInterpreterManager.isEnabled()) {
              // The existing SDKs are passed as a read-only view. Whatever addRemoteSdk returns
              // goes straight to the callback, which accepts null.
              Sdk sdk = remoteInterpreterManager.addRemoteSdk(project, Collections.unmodifiableCollection(Arrays.asList(existingSdks)), sdkTypes);
              callback.consume(sdk);
            }
            else {
              Messages.showErrorDialog(RBundle.message("ruby.ide.sdk.configurable.create.remote.host.warning", ShowSettingsUtil.getSettingsMenuName()),
                                       RBundle.message("ruby.ide.sdk.configurable.create.remote.host.warning.title"));
            }
          }
          else if (RVM_GEMSET.equals(selectedValue)) {
            // Choose any RVM sdk base, create gem set
            final Sdk[] candidateSdks = Arrays.stream(existingSdks)
              .filter(sdk -> Arrays.stream(sdkTypes).anyMatch(sdkType -> sdkType == sdk.getSdkType()))
              .toArray(Sdk[]::new);
            // Candidates are existing SDKs whose type is the identical instance of one of the
            // chosen types, so SDKs of other types never become the gemset base. RVMSupportUtil
            // then picks a preferred one, taking selectedSdk into account.
            final Sdk preferable = RVMSupportUtil.getPreferableRVMSdk(project, candidateSdks, selectedSdk);
            RVMSupportUtil.showNewRVMGemsetDialog(project, preferable, candidateSdks, callback);
          }
          else {
            // A detected home got at least one type through putValue. Otherwise this guard logs an
            // error and returns without calling back.
            if (sdkTypes.length <= 0) {
              LOG.error("Sdk type must be selected.");
              return;
            }
            final VirtualFile homeDir = LocalFileSystem.getInstance().findFileByPath(selectedValue);
            // If the path no longer resolves to a file, an error is logged and callback is not
            // called.
            if (homeDir == null) {
              LOG.error("Home directory " + selectedValue + " wasn't found.");
              return;
            }
            // Only the first type registered for the path is used. For example, a path proposed by
            // types A then B is set up as A.
            final Sdk sdk = SdkConfigurationUtil.setupSdk(existingSdks, homeDir, sdkTypes[0], false, null, null);
            callback.consume(sdk);
          }
        });
      }
    };
    ListPopup popup = JBPopupFactory.getInstance().createListPopup(sdkHomesStep);
    popup.show(point);
  }

}
