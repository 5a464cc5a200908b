/*
 * Lays out a vertical panel with the optional SDK chooser on top and the subclass's settings
 * component below it. Because the components come from abstract methods, init must be called after
 * construction. Each call to init adds them again.
 */
package org.jetbrains.plugins.ruby.wizard;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.PlatformUtils;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RubyProjectGeneratorPane {
  /**
   * One layout instance is shared by all panes; its gap arguments are (0, 5) in RubyMine and (5,
   * 0) elsewhere.
   */
  private static final VerticalFlowLayout VERTICAL_FLOW_LAYOUT = PlatformUtils.isRubyMine() ? new VerticalFlowLayout(0, 5) : new VerticalFlowLayout(5, 0);
  private final JPanel myContentPane;
  private final RubyProjectSettings mySettings;

  public RubyProjectGeneratorPane(final RubyProjectSettings settings) {
    mySettings = settings;
    myContentPane = new JPanel(VERTICAL_FLOW_LAYOUT);
  }

  public void init() {
    RubySdkPanel pane = getSdkComboPane();
    // A null SDK pane means no SDK chooser is shown and only the settings component is added.
    if (pane != null) {
      myContentPane.add(pane.getSettingsPanel(mySettings));
    }
    myContentPane.add(getSettingsComponent());
  }

  @NotNull
  protected abstract JComponent getSettingsComponent();

  @Nullable
  protected abstract RubySdkPanel getSdkComboPane();

  public JPanel getMainPanel() {
    return myContentPane;
  }
}
