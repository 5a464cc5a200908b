/*
 * Wraps a RubyProjectGeneratorPane inside a facet editor tab. The constructor builds an anonymous
 * pane whose settings component and SDK panel come from this class's two abstract hooks, so each
 * subclass decides what the pane shows. getMainPanel and init simply forward to that pane.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui;

import com.intellij.facet.ui.FacetEditorTab;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.wizard.RubyProjectGeneratorPane;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;
import org.jetbrains.plugins.ruby.wizard.RubySdkPanel;

public abstract class RubyFacetEditorTab extends FacetEditorTab {
    protected RubyProjectGeneratorPane myRubyProjectGeneratorPane;

    public RubyFacetEditorTab(@NotNull RubyProjectSettings settings) {
        // init is not called here. A subclass must call it once the components its hooks return
        // exist, as RailsAppSampleConfigurableTabBase does at the end of its constructor.
        myRubyProjectGeneratorPane = new RubyProjectGeneratorPane(settings) {
            @NotNull
            @Override
            protected JComponent getSettingsComponent() {
                return getSettingsComp();
            }

            @Nullable
            @Override
            protected RubySdkPanel getSdkComboPane() {
                return getSdkComboPanel();
            }
        };
    }

    protected abstract JComponent getSettingsComp();

    @Nullable
    protected abstract RubySdkPanel getSdkComboPanel();

    public JPanel getMainPanel() {
        return myRubyProjectGeneratorPane.getMainPanel();
    }

    protected void init() {
        myRubyProjectGeneratorPane.init();
    }

}
