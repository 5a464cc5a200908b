/*
 * Shows a read-only "General" tab in the gem facet editor: a bold heading above the presentable
 * path of the module's first content root. Nothing on the tab can be edited, so isModified always
 * reports false and apply, reset and disposeUIResources do nothing.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet.ui.settings;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public class GemFacetGeneralSettingsEditorTab extends FacetEditorTab {
  private final FacetEditorContext myContext;

  public GemFacetGeneralSettingsEditorTab(FacetEditorContext context) {
    myContext = context;
  }

  @Override
  @Nls
  public String getDisplayName() {
    return RBundle.message("gem.facet.settings.tab.general.title");
  }

  @Override
  @NotNull
  public JComponent createComponent() {
    final JPanel topPanel = new JPanel(new BorderLayout());

    final JLabel label = new JLabel(RBundle.message("gem.facet.settings.tab.general.homeDir"));
    label.setFont(label.getFont().deriveFont(Font.BOLD));

    topPanel.add(label, BorderLayout.NORTH);
    // Only the first content root is shown. getFirstElement yields null for a module with no
    // content roots; the assert then fails when assertions are enabled, and otherwise the next
    // statement throws a NullPointerException.
    VirtualFile baseDir = ArrayUtil.getFirstElement(myContext.getRootModel().getContentRoots());
    assert baseDir != null;
    topPanel.add(new JLabel(baseDir.getPresentableUrl()),
                 BorderLayout.SOUTH);

    // Placing topPanel in the NORTH slot of a second BorderLayout keeps both labels at their
    // preferred height at the top of the tab instead of stretching them over the whole area.
    final JPanel resultPanel = new JPanel(new BorderLayout());
    resultPanel.add(topPanel, BorderLayout.NORTH);
    return resultPanel;
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }

  @Override
  public void reset() {
  }

  @Override
  public void disposeUIResources() {
  }
}
