/*
 * Dialog for editing the list of gem source URLs kept by the caching remote gem provider. The
 * constructor builds the Swing layout by hand, wires the Add and Remove buttons, and fills a
 * sorted, case-insensitive list model with the provider's cached URLs. Add normalizes the typed
 * text and validates it before putting it in the model. Remove deletes the selected entries from
 * the model. Only the OK path writes the model's items back to the provider, so changes made in
 * the dialog reach the provider only when it is confirmed.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.SortedListModel;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.io.URLUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.gem.CachingRemoteGemProvider;

public class EditGemUrlsDialog extends DialogWrapper {

    @NonNls
    private static final String HTTP_PREFIX = "http://";

    private JPanel myContentPane;
    private JButton myAddButton;
    private JList myUrlsList;
    private JButton myRemoveButton;
    private SearchTextField myUrl;

    private final SortedListModel<String> myUrls;
    private final CachingRemoteGemProvider myProvider;

    protected EditGemUrlsDialog(final Component parent) {
        super(parent, true);
        // Must run before any listener is attached, because it creates the buttons, the list and
        // the URL field that the constructor uses next.
        setupUI();
        myProvider = CachingRemoteGemProvider.getInstance();

        myAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                String text = myUrl.getText();
                if (!StringUtil.isEmpty(text)) {
                    // A bare host name gets HTTP_PREFIX put in front, while text that already has
                    // a scheme is kept as typed.
                    text = URLUtil.containsScheme(text) ? text : HTTP_PREFIX + text;

                    try {
                        // Checks the text twice: the URL constructor rejects malformed or
                        // unknown-protocol text, and toURI rejects text that URL accepts but URI
                        // syntax does not, such as a URL containing a space. Either failure lands
                        // in the catch, which reports the raw typed text rather than the prefixed
                        // one.
                        new URL(text).toURI();
                        myUrls.add(text);
                        // Clears any error left by an earlier invalid entry.
                        setErrorText(null);
                    }
                    catch (Exception ex) {
                        setErrorText(myUrl.getText() + " is not valid url", myUrl);
                    }
                }
            }
        });

        myRemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Removes every selected entry, so a multi-selection is deleted in one click.
                Object[] selected = myUrlsList.getSelectedValues();
                for (Object item : selected) {
                    myUrls.remove((String)item);
                }
            }
        });
        // Stays disabled until the selection listener below sees a selected row.
        myRemoveButton.setEnabled(false);

        // Sorts null entries first and all others ignoring case, so "b", "A" and "C" are shown as
        // A, b, C.
        myUrls = new SortedListModel<>(new Comparator<String>() {
            public int compare(final String o1, final String o2) {
                if (o1 == null) {
                    return o2 == null ? 0 : -1;
                }
                if (o2 == null) {
                    return 1;
                }

                return o1.compareToIgnoreCase(o2);
            }
        });

        Collection<String> cachedUrls = Arrays.asList(myProvider.getCachedUrls());
        for (String url : cachedUrls) {
            // Skips null and empty cached entries so no blank rows appear.
            if (!StringUtil.isEmpty(url)) {
                myUrls.add(url);
            }
        }
        myUrlsList.setModel(myUrls);

        ListSelectionModel selectionModel = myUrlsList.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                myRemoveButton.setEnabled(myUrlsList.getSelectedIndex() >= 0);
            }
        });

        setTitle(RBundle.message("gems.edit.urls.dialog.title"));
        // Called last, after the title is set and the list model is in place, because it builds
        // the dialog around createCenterPanel.
        init();
    }

    private void updateUrlsInCache() {
        // Gets the model's current entries in their sorted order and replaces the provider's URL
        // list with them.
        java.util.List<String> urls = myUrls.getItems();
        myProvider.setUrls(urls);
    }

    protected void doOKAction() {
        // Persists only when OK is enabled, so a disabled OK never writes to the provider.
        if(isOKActionEnabled()){
            updateUrlsInCache();

            super.doOKAction();
        }
    }

    protected JComponent createCenterPanel() {
        return myContentPane;
    }

    private void createUIComponents() {
        // Built ahead of the rest of the layout because setupUI adds this field to the grid at row
        // 0, column 1.
        myUrl = new SearchTextField(false);
    }

    private void setupUI() {
        createUIComponents();
        myContentPane = new JPanel();
        // Two rows by four columns. Row 0 holds the label, the URL field, Add and Remove. Row 1
        // holds the scrollable list spanning all four columns, with a minimum size of 150 by 100.
        myContentPane.setLayout(new GridLayoutManager(2, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        myAddButton = new JButton();
        // Button and label captions come from the RBundle resource bundle and pass through the
        // load helpers, which strip the ampersand mnemonic markers.
        loadButtonText(myAddButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.edit.urls.dialog.add"));
        myContentPane.add(myAddButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myRemoveButton = new JButton();
        loadButtonText(myRemoveButton, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.edit.urls.dialog.remove"));
        myContentPane.add(myRemoveButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JBScrollPane();
        myContentPane.add(scrollPane1, new GridConstraints(1, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(150, 100), null, null));
        myUrlsList = new JBList();
        scrollPane1.setViewportView(myUrlsList);
        final JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.edit.urls.dialog.url"));
        myContentPane.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myContentPane.add(myUrl, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return myContentPane;
    }

    /**
     * Load text for label. The method also parse mnemonic (if any). '&' is used as
     * mnemonic char. "&amp;&amp;" means "&amp;".
     *
     * @param l    a label to load text and mnemonic
     * @param text a text to load
     */
    private void loadLabelText(JLabel l, String text) {
        // Walks the text once, dropping each single ampersand and taking the character after the
        // first one as the mnemonic. Its index is the position in the stripped text. Tracing "R&&D
        // &Url": the doubled ampersand yields one literal '&', and the result is "R&D Url" with
        // mnemonic 'U' at index 4.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A trailing ampersand with nothing after it is dropped, and the loop ends.
                if (i == text.length()) {
                    break;
                }
                // Only the first marker counts; a later "&x" just yields "x" with no second
                // mnemonic.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        l.setText(result.toString());
        // Without any marker, the label gets plain text and its mnemonic settings stay untouched.
        if (haveMnemonic) {
            l.setDisplayedMnemonic(mnemonic);
            l.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Load text for button. The method also parse mnemonic (if any). '&' is used as
     * mnemonic char. "&amp;&amp;" means "&amp;".
     *
     * @param b    a button to load text and mnemonic
     * @param text a text to load
     */
    private void loadButtonText(AbstractButton b, String text) {
        // Same parsing as loadLabelText; only the final step differs, using setMnemonic on the
        // button.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        b.setText(result.toString());
        if (haveMnemonic) {
            b.setMnemonic(mnemonic);
            b.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
