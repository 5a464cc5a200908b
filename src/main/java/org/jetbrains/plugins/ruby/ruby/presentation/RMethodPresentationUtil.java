/*
 * Produces icons, presentations and formatted names for Ruby methods. Singleton methods get the
 * method icon with a static mark layered on, unless SHOW_NAME is in the flags, in which case the
 * icon comes from RContainerPresentationUtil.getIconWithModifiers. formatName builds text from a
 * bitmask of RPresentationConstants options.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.LayeredIcon;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;

public class RMethodPresentationUtil implements RPresentationConstants {
  public static Icon getIcon(RMethod rMethod) {
    if (rMethod instanceof RSingletonMethod) {
      return createStaticIcon(AllIcons.Nodes.Method);
    }
    return AllIcons.Nodes.Method;
  }

  public static Icon createStaticIcon(Icon baseIcon) {
    final LayeredIcon icon = new LayeredIcon(2);
    icon.setIcon(baseIcon, 0);
    icon.setIcon(AllIcons.Nodes.StaticMark, 1);
    return icon;
  }

  public static Icon getIcon(RMethod rMethod, int flags) {
    // This is the opposite of the field helper: here a set SHOW_NAME bit selects the
    // modifier-aware icon.
    if (((flags & RPresentationConstants.SHOW_NAME) == RPresentationConstants.SHOW_NAME)) {
        return RContainerPresentationUtil.getIconWithModifiers(rMethod);
    }

    return getIcon(rMethod);
  }

  @NotNull
  public static ItemPresentation getPresentation(final RMethod rMethod) {
    // Each method of this presentation reads rMethod when it is called rather than storing values.
    return new ItemPresentation() {
      public String getPresentableText() {
        return rMethod.getPresentableName(false);
      }

      public String getLocationString() {
        return TextUtil.wrapInParens(RContainerPresentationUtil.getLocation(rMethod));
      }

      public Icon getIcon(boolean open) {
        return RMethodPresentationUtil.getIcon(rMethod, RPresentationConstants.SHOW_NAME);
      }
    };
  }

  public static String formatName(@NotNull RMethod method, int options) {
    StringBuilder buffer = new StringBuilder();
    // SHOW_NAME wins over SHOW_FULL_NAME, so options 0x201 append only the short name; with
    // neither bit set, the text starts at the parameters or is empty.
    if ((options & RPresentationConstants.SHOW_NAME) != 0) {
      buffer.append(method.getName());
    }
    else if ((options & RPresentationConstants.SHOW_FULL_NAME) != 0) {
      buffer.append(RContainerPresentationUtil.getHumanizedFQN(method.getFQN()));
    }

    if ((options & RPresentationConstants.SHOW_PARAMETERS) != 0) {
      List<ArgumentInfo> argumentInfos = method.getArgumentInfos();
      // No parentheses are added for a null or empty argument list, so a method without arguments
      // shows just its name.
      if (argumentInfos != null && !argumentInfos.isEmpty()) {
        buffer.append("(");

        boolean showDefaultValues = (options & RPresentationConstants.SHOW_INITIALIZER) != 0;
        // SHOW_INITIALIZER switches to the argument list's own text with default values, which
        // requires that list to exist.
        if (showDefaultValues) {
          RArgumentList argumentList = method.getArgumentList();
          assert argumentList != null;
          buffer.append(argumentList.getPresentableName(true));
        } else {
          buffer.append(RCommandArgumentListImpl.getPresentableName(argumentInfos));
        }
        buffer.append(")");
      }
    }
    if ((options & RPresentationConstants.SHOW_CONTAINING_CLASS) != 0) {
      RContainer parent = method.getParentContainer();
      // Only an RClass parent with a presentation adds a suffix, such as " of class Foo"; other
      // containers add nothing.
      if (parent instanceof RClass) {
        final ItemPresentation presentation = parent.getPresentation();
        if (presentation != null) {
          //noinspection HardCodedStringLiteral
          buffer.append(" of class ").append(presentation.getPresentableText());
        }
      }
    }
    return buffer.toString();
  }
}
