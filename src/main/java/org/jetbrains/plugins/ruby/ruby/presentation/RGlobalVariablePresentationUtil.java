/*
 * Supplies the icon, location and presentation for Ruby global variables. The shown text is the
 * variable's source text, the icon is always the global-variable node icon, and the location is
 * the holder's name with its location in parentheses.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public class RGlobalVariablePresentationUtil {
  private RGlobalVariablePresentationUtil() {
  }

  public static Icon getIcon() {
    return AllIcons.Nodes.Gvariable;
  }

  public static ItemPresentation getPresentation(@NotNull final RGlobalVariable var) {
    Icon icon = getIcon();
    return new PresentationData(var.getText(), TextUtil.wrapInParens(getLocation(var)), icon, null);
  }

  @NotNull
  public static String getLocation(@NotNull RGlobalVariable var) {
    return RContainerPresentationUtil.getContainerNameWithLocation(var.getHolder(), true);
  }
}
