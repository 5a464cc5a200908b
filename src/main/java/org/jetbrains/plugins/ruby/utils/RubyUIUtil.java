/*
 * Helpers for Ruby settings UI: one swaps a JSplitPane for the IDE splitter and persists its
 * proportion under a key, and the others build an SDK combo box model. The model path drops rbenv
 * gemset SDKs, sorts the rest and can put an "add SDK" entry and a separator marker first.
 * isAddSdkItem recognizes that entry by reference.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.ide.ui.SplitterProportionsDataImpl;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.ui.SplitterProportionsData;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.GuiUtils;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.ui.SdkComparator;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

public class RubyUIUtil {
    private static final String ADD_RUBY_SDK = RBundle.message("sdk.ruby.add");
    /**
     * Keeps an SDK only when it is not an rbenv gemset SDK.
     */
    private static final Condition<Sdk> IS_PURE_RBENV_SDK = sdk -> !RbenvGemsetManager.isGemsetSdk(sdk);

    public static void makeSplitterSettingsExternalizable(final JSplitPane splitPane,
                                                          final String serializationID,
                                                          final Disposable disposable) {

        final SplitterProportionsData splitterProportions = new SplitterProportionsDataImpl();
        // Saved proportions are loaded under serializationID before the pane is swapped.
        splitterProportions.externalizeFromDimensionService(serializationID);
        // The parent is read before the replacement, and the new Splitter is then taken as its
        // child at index 0.
        final Container container = splitPane.getParent();
        GuiUtils.replaceJSplitPaneWithIDEASplitter(splitPane);
        final Splitter splitter = (Splitter)container.getComponent(0);
        // The listener is added only after the saved proportion is restored, so the restore itself
        // does not trigger a save.
        SwingUtilities.invokeLater(() -> {
            splitterProportions.restoreSplitterProportions(container);
            splitter.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    // Each proportion change is saved and written back under the same
                    // serializationID it was loaded from.
                    if (evt.getPropertyName().equals("proportion")) {
                        splitterProportions.saveSplitterProportions(container);
                        splitterProportions.externalizeToDimensionService(serializationID);
                    }
                }
            });
        });
        // Ties the splitter's disposal to the caller's disposable.
        Disposer.register(disposable, new Disposable() {
            public void dispose() {
                splitter.dispose();
            }
        });
    }

    public static CollectionComboBoxModel<Object> createSdkComboboxModel(@NotNull Collection<Sdk> sdks, @Nullable Sdk selectedSdk) {
        return createSdkComboboxModel(sdks, selectedSdk, false);
    }

    // Identity comparison: only the exact item instance added to the model matches
    public static boolean isAddSdkItem(@Nullable Object item) {
        return (item == ADD_RUBY_SDK);
    }

    public static CollectionComboBoxModel<Object> createSdkComboboxModel(@NotNull Collection<Sdk> sdks,
                                                                         @Nullable Sdk selectedSdk,
                                                                         boolean addCreateSdkItem) {
        // Gemset SDKs are removed before sorting, so they never appear in the model.
        sdks = ContainerUtil.filter(sdks, IS_PURE_RBENV_SDK);
        sdks = SdkComparator.sortSdks(sdks);
        final List<Object> items = new ArrayList<Object>();
        if (addCreateSdkItem) {
            items.add(ADD_RUBY_SDK);
            // The marker string follows the add item only when addCreateSdkItem is true; otherwise
            // the list holds only SDKs.
            items.add("!!!separator!!!");
        }
        items.addAll(sdks);
        // A null selectedSdk, or one removed by the filter, is still passed as the selection.
        return new CollectionComboBoxModel<Object>(items, selectedSdk);
    }
}
