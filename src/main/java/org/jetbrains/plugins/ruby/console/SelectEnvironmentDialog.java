/*
 * Shows a dialog for choosing a Rails environment and whether to use the Zeus server, and reports
 * the choice through a caller-supplied Ref. On OK the Ref gets a pair of the environment name and
 * the checkbox state, with "Default" turned into a null name. On Cancel the Ref is set to null,
 * which lets the caller tell cancel apart from OK. The constructor must build the form first, then
 * fill and wire the components, and only then call init. While the Zeus checkbox is checked, the
 * environment combo is disabled and forced to "Default".
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.special.TaskUIUtil;

public class SelectEnvironmentDialog extends DialogWrapper {
    private JComboBox myEnvironmentComboBox;
    private JPanel myPanel;
    private JBCheckBox myUseZeusServer;
    /**
     * The wildcard lets callers pass a Ref typed to Pair<String,Boolean> or to any supertype of
     * it.
     */
    private final Ref<? super Pair<String,Boolean>> myEnvironment;

    public SelectEnvironmentDialog(final Ref<? super Pair<String,Boolean>> environment, @NotNull final Module module) {
        super(false);
        // This must run first, because the fields used below stay null until the form is built.
        $$$setupUI$$$();
        setTitle(RBundle.message("rails.console.select.environment"));
        myEnvironment = environment;

        TaskUIUtil.initRailsEnvsCB_Component(null, myEnvironmentComboBox, module);
        // When the box is checked, the combo is disabled and switched to "Default". When it is
        // unchecked, the combo is enabled again and keeps its current selection.
        myUseZeusServer.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        myEnvironmentComboBox.setEnabled(!myUseZeusServer.isSelected());
                        if (myUseZeusServer.isSelected()) {
                            myEnvironmentComboBox.setSelectedItem("Default");
                        }
                    }
                });
        final boolean useZeusVisible = ZeusUtil.hasZeusSupport(module);
        myUseZeusServer.setVisible(useZeusVisible);
        // Selecting the box after the listener is attached fires the listener, so a running Zeus
        // server starts with the combo disabled on "Default". A hidden checkbox is never
        // preselected.
        myUseZeusServer.setSelected(useZeusVisible && PreLoadUtil.PreLoadServer.Zeus.isRunning(module));
        // init comes last so that createCenterPanel returns a fully built and wired panel.
        init();
    }

    protected JComponent createCenterPanel() {
        return myPanel;
    }

    protected void doOKAction() {
        // "Default" maps to a null environment name. A null selection, such as from an empty
        // combo, also gives null after the cast.
        final Object selected = myEnvironmentComboBox.getSelectedItem();
        myEnvironment.set(
                Pair.create("Default".equals(selected) ? null : (String)selected,
                        myUseZeusServer.isSelected()));
        super.doOKAction();
    }

    public void doCancelAction() {
        // A null Ref value tells the caller the dialog was cancelled, as opposed to an OK pair.
        myEnvironment.set(null);
        super.doCancelAction();
    }

    // Builds the form: Zeus checkbox on top, environment label and combo box below, spacer at the bottom.
    private void $$$setupUI$$$() {
        final JPanel panel = new JPanel();
        myPanel = panel;
        // The grid has three rows and two columns: checkbox, then label and combo, then spacer.
        panel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));

        final JLabel environmentLabel = new JLabel();
        $$$loadLabelText$$$(environmentLabel,
                ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("rails.console.environment"));
        // The label sits in row 1, column 0, to the left of the combo.
        panel.add(environmentLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, new Dimension(50, 20), null, null));

        final JComboBox environmentComboBox = new JComboBox<>();
        myEnvironmentComboBox = environmentComboBox;
        panel.add(environmentComboBox, new GridConstraints(1, 1, 1, 1, 8, 1, 2, 0, new Dimension(100, 20), null, null));

        panel.add(new Spacer(), new GridConstraints(2, 1, 1, 1, 0, 2, 1, 6, null, null, null));

        final JBCheckBox useZeusCheckBox = new JBCheckBox();
        myUseZeusServer = useZeusCheckBox;
        $$$loadButtonText$$$(useZeusCheckBox,
                ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("zeus.server.use"));
        // The checkbox fills row 0 across both columns.
        panel.add(useZeusCheckBox, new GridConstraints(0, 0, 1, 2, 8, 0, 0, 0, null, null, null));

        // Linking the label to the combo makes the label's mnemonic move focus to the combo.
        environmentLabel.setLabelFor(environmentComboBox);
    }

    /**
     * Returns the same panel that createCenterPanel returns.
     */
    public JComponent $$$getRootComponent$$$() {
        return myPanel;
    }

    // Strips '&' markers from the text and uses the first marked character as mnemonic.
    private void $$$loadLabelText$$$(JLabel label, String text) {
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // For example, "&Use" gives "Use" with mnemonic 'U' at index 0, and "A&&B" gives "A&B"
        // with no mnemonic.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    // A lone '&' at the end of the text is dropped.
                    break;
                }
                // An escaped "&&" never sets a mnemonic, and only the first marker counts. For
                // example, "&a&b" gives "ab" with mnemonic 'a'.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is the position in the stripped text, which is where the marked
                    // character is appended next.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        // With no marker, the label's mnemonic is left unchanged.
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    // Strips '&' markers from the text and uses the first marked character as mnemonic.
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // The same stripping rules apply as for labels. For example, "&Use" gives "Use" with
        // mnemonic 'U' at index 0, and a trailing '&' is dropped.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                // Escaped "&&" stays a literal '&', and only the first single marker sets the
                // mnemonic.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        // With no marker, the button keeps its current mnemonic.
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
