// Stand-in for the host platform's com.intellij.util.ui.StartupUiUtil.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Font;

public class StartupUiUtil {
  public static Font getLabelFont() {
    Font font = UIManager.getFont("Label.font");
    return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
  }
}
