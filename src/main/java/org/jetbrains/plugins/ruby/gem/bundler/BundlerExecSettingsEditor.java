/*
 * Settings panel for a Ruby run configuration with one checkbox that turns on "bundle exec" and an
 * information label. The label is shown when the test-unit load path patch makes bundle exec
 * mandatory. resetEditorFrom derives the checkbox state from the stored settings, the patch
 * requirement and whether the bundler gem is found. applyEditorTo writes the checkbox back only
 * when it is editable. setupUI builds the layout by hand, and its two helpers parse '&' mnemonic
 * markers out of bundle texts.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

public class BundlerExecSettingsEditor<T extends AbstractRubyRunConfiguration> extends SettingsEditor<T> {
    private JPanel myContentPane;
    private JCheckBox myBundlerExecEnabled;
    private JLabel myNotice;

    public BundlerExecSettingsEditor() {
        setupUI();
        myNotice.setIcon(UIUtil.getBalloonInformationIcon());
    }

    @Override
    protected void resetEditorFrom(@NotNull T configuration) {
        final boolean tuPatchRequired = BundlerRunConfigurationExtension.isTestUnitLoadPathPatchRequired(configuration);
        // Shown as checked whenever the patch is required, even if the stored flag is false.
        myBundlerExecEnabled.setSelected(BundleExecSettings.getFrom(configuration).isBundleExecEnabled || tuPatchRequired);
        // Enable checkbox only if the bundler gem is found and bundle exec is not forced
        final boolean bundlerGemIsInstalled = BundlerRunConfigurationExtension.getBundlerGem(configuration, true) != null;
        myBundlerExecEnabled.setEnabled(bundlerGemIsInstalled && !tuPatchRequired);
        myNotice.setVisible(tuPatchRequired);
    }

    @Override
    protected void applyEditorTo(@NotNull T configuration) throws ConfigurationException {
        BundleExecSettings settings = new BundleExecSettings();
        // A disabled checkbox stores false, even if it is displayed as checked. In the forced
        // case, the checked state is recomputed from tuPatchRequired on the next reset.
        if (myBundlerExecEnabled.isEnabled()) {
            settings.isBundleExecEnabled = myBundlerExecEnabled.isSelected();
        }
        BundleExecSettings.putTo(configuration, settings);
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        return myContentPane;
    }

    private void setupUI() {
        myContentPane = new JPanel();
        // Three rows by two columns. The checkbox spans row 0, the notice sits in row 1 column 1
        // behind a 20-pixel spacer in column 0, and a vertical spacer in row 2 takes the spare
        // height.
        myContentPane.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myBundlerExecEnabled = new JCheckBox();
        this.loadButtonText(
                myBundlerExecEnabled,
                ResourceBundle.getBundle(
                        "org/jetbrains/plugins/ruby/RBundle").
                        getString("run.configuration.extension.bundler.checkbox.enable.bundle.exec"));
        myContentPane.add(myBundlerExecEnabled, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        myContentPane.add(spacer1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        myNotice = new JLabel();
        this.loadLabelText(
                myNotice, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").
                        getString("run.configuration.extension.bundler.label.bundle.exec.required.warning"));
        myContentPane.add(myNotice, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        myContentPane.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 1, new Dimension(20, -1), new Dimension(20, -1), new Dimension(20, -1)));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return myContentPane;
    }

    /**
     * @noinspection ALL
     */
    private void loadLabelText(JLabel component, String text) {
        // Removes '&' markers and takes the first single '&' as the mnemonic. For example, "&Run"
        // gives "Run" with mnemonic 'R' at index 0, "a&&b" gives "a&b" with no mnemonic, and a
        // trailing '&' is dropped.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken in the cleaned text, because the markers before it have
                    // not been appended.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void loadButtonText(AbstractButton component, String text) {
        // Same parsing as loadLabelText, but it sets a button mnemonic, which also activates the
        // button, instead of a label's displayed mnemonic.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
