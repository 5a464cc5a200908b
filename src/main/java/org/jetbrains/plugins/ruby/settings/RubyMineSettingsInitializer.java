/*
 * Runs one-time IDE setup from its constructor, using the message bus, the application properties
 * store and the keymap manager. On a first run it waits for the welcome screen, records that it
 * has shown and turns off startup tips. It asks once for a stub index rebuild, tracked by a stored
 * number. On every construction it moves the alt shift N shortcut in the default keymap from
 * tasks.goto to GotoRelated.
 */
package org.jetbrains.plugins.ruby.settings;

import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.GeneralSettings;
import com.intellij.ide.ui.UISettings;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.KeymapManager;
import com.intellij.psi.stubs.StubUpdatingIndex;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.messages.MessageBus;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public final class RubyMineSettingsInitializer {
  private static final @NonNls String DISPLAYED_PROPERTY = "Ruby.initialConfigurationShown";
  private static final @NonNls String FULL_REINDEX_REQUIRED = "RubyMine.full.reindex.required";
  private static final @NonNls int REINDEX_REQUIRED_VALUE = 1;

  public RubyMineSettingsInitializer(MessageBus bus,
                                     final PropertiesComponent component,
                                     final KeymapManager keymapManager) {
    // The listener is subscribed only while DISPLAYED_PROPERTY is unset. Once the welcome screen
    // has shown, the flag is stored and later starts skip this step.
    if (!component.isValueSet(DISPLAYED_PROPERTY)) {
      bus.connect().subscribe(AppLifecycleListener.TOPIC, new AppLifecycleListener() {
        @Override
        public void welcomeScreenDisplayed() {

          // Deferred with invokeLater onto the event dispatch thread. fireUISettingsChanged tells
          // listeners about the changed settings.
          ApplicationManager.getApplication().invokeLater(() -> {
            component.setValue(DISPLAYED_PROPERTY, "true");

            UISettings uiSettings = UISettings.getInstance();
            GeneralSettings.getInstance().setShowTipsOnStartup(false);
            uiSettings.fireUISettingsChanged();
          });
        }
      });
    }

    // Example: a fresh store yields 0, which is not 1, so the rebuild runs and 1 is saved; later
    // starts read 1 and skip it. In a headless run nothing is saved, so the rebuild waits for the
    // first start that is not headless.
    if (component.getOrInitLong(FULL_REINDEX_REQUIRED, 0) != REINDEX_REQUIRED_VALUE && !ApplicationManager.getApplication().isHeadlessEnvironment()) {
      FileBasedIndex.getInstance().requestRebuild(StubUpdatingIndex.INDEX_ID);
      component.setValue(FULL_REINDEX_REQUIRED, String.valueOf(REINDEX_REQUIRED_VALUE));
    }

    patchKeymaps();
  }

  private static void patchKeymaps() {
    KeymapManager myKeymapManager = KeymapManager.getInstance();
    @Nullable Keymap defaultKeymap = myKeymapManager.getKeymap("$default");
    final KeyStroke keyStroke = ActionManagerEx.getKeyStroke("alt shift N");
    assert keyStroke != null;
    final var oldShortcut = new KeyboardShortcut(keyStroke, null);
    assert defaultKeymap != null;
    defaultKeymap.removeShortcut("tasks.goto", oldShortcut);
    defaultKeymap.addShortcut("GotoRelated", oldShortcut);
  }
}
