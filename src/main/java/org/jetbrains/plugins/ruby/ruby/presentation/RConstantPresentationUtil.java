/*
 * Builds a fixed-icon presentation for Ruby constants whose location is the holder's container
 * name, wrapped in parentheses.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RConstantPresentationUtil {

  /**
   * All members are static, so the private constructor blocks instances.
   */
  private RConstantPresentationUtil() {
  }

  public static Icon getIcon() {
    return AllIcons.Nodes.Constant;
  }

  public static ItemPresentation getPresentation(@NotNull final RConstant constant) {
    Icon icon = getIcon();
    return new PresentationData(constant.getName(), TextUtil.wrapInParens(getLocation(constant)), icon, null);
  }

  @NotNull
  public static String getLocation(@NotNull RConstant constant) {
    return RContainerPresentationUtil.getContainerNameWithLocation(constant.getHolder(), true);
  }
}
