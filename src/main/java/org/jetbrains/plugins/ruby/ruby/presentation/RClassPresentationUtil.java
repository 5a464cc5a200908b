/*
 * Supplies icons and navigation text for Ruby class elements. getPresentation takes its icon from
 * the flag-driven getIcon overload and its text from formatName; its location comes from
 * RContainerPresentationUtil. getNameByQualifiedName separately strips the qualifying prefix from
 * a class name string.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.LayeredIcon;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

public class RClassPresentationUtil implements RPresentationConstants {

  public static Icon getIcon() {
    return AllIcons.Nodes.Class;
  }

  /**
   * An RObjectClass gets a new two-layer icon on each call, with the static mark at layer 1 drawn
   * over the class icon at layer 0; any other class gets the shared class icon.
   */
  public static Icon getIcon(@NotNull RClass rClass) {
    if (rClass instanceof RObjectClass) {
      LayeredIcon result = new LayeredIcon(2);
      result.setIcon(AllIcons.Nodes.StaticMark, 1);
      result.setIcon(AllIcons.Nodes.Class, 0);
      return result;
    }
    return AllIcons.Nodes.Class;
  }

  public static Icon getIcon(@NotNull RClass rClass, int flags) {
    // bit 1: show modifiers on the icon
    if ((flags & 1) == 1) {
      return RContainerPresentationUtil.getIconWithModifiers(rClass);
    }
    return getIcon(rClass);
  }

  public static @NotNull ItemPresentation getPresentation(@NotNull final RClass rClass) {
    // The icon is worked out once, when the presentation is built, and returned for both open and
    // closed states.
    final Icon icon = getIcon(rClass, 1);
    return new ItemPresentation() {
      public String getPresentableText() {
        // Returns null for an invalid element instead of reading its name.
        if (!rClass.isValid()) {
          return null;
        }
        return formatName(rClass, 1);
      }

      public String getLocationString() {
        return TextUtil.wrapInParens(RContainerPresentationUtil.getLocation(rClass));
      }

      public Icon getIcon(boolean open) {
        return icon;
      }
    };
  }

  public static String formatName(@NotNull RClass rClass, int options) {
    StringBuilder buffer = new StringBuilder();

    // 0x200: fully qualified name, 1: simple name
    if ((options & 0x200) != 0) {
      buffer.append(RContainerPresentationUtil.getHumanizedFQN(rClass.getFQN()));
    }
    else if ((options & 1) != 0) {
      buffer.append(rClass.getName());
    }

    return buffer.toString();
  }

  public static String getNameByQualifiedName(@NotNull String qualifiedClassName) {
    // Without the tCOLON2 separator text the input is returned unchanged; otherwise the text after
    // its last occurrence is returned.
    int i = qualifiedClassName.lastIndexOf(RubyTokenTypes.tCOLON2.toString());
    if (i < 0) {
      return qualifiedClassName;
    }
    return qualifiedClassName.substring(i + RubyTokenTypes.tCOLON2.toString().length());
  }
}
