/*
 * Builds icons, location text and item presentations for Ruby fields. getPresentation joins the
 * field name, the parenthesized result of getLocation and an icon from getIcon. Every field icon
 * is the variable icon, with a static mark layered on for class variables. The location names the
 * field's holder, or the enclosing method when that method's nearest field holder is the same
 * holder.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.icons.AllIcons;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.LayeredIcon;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.FieldType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RFieldPresentationUtil {
  private RFieldPresentationUtil() {
  }

  public static Icon getIcon(@NotNull RField rField) {
    return getIconByRField(rField);
  }

  public static Icon getIcon(@NotNull RField rField, int flags) {
    // All bits of SHOW_NAME must be set; as it is 1, an even flags value such as 0x200 gets the
    // plain variable icon without any mark.
    if ((flags & RPresentationConstants.SHOW_NAME) != RPresentationConstants.SHOW_NAME) {
      return RubyIcons.Ruby.Nodes.Variable;
    }

    return getIconByRField(rField);
  }

  public static ItemPresentation getPresentation(@NotNull final RField rField) {
    Icon icon = getIcon(rField, RPresentationConstants.SHOW_NAME);
    return new PresentationData(rField.getName(), TextUtil.wrapInParens(getLocation(rField)), icon, null);
  }

  @NotNull
  public static String getLocation(@NotNull RField field) {
    RMethod method = PsiTreeUtil.getStubOrPsiParentOfType(field, RMethod.class);
    RContainer holder = field.getHolder();
    // getLocation requires a field that has a holder.
    assert holder != null;
    // a field assigned inside a method of its own holder is shown with that method as location
    if (PsiTreeUtil.getStubOrPsiParentOfType(method, RFieldHolder.class) == holder) {
      holder = method;
    }
    return RContainerPresentationUtil.getContainerNameWithLocation(holder, true);
  }

  public static Icon getIconByRField(RField field) {
    return createIconForField(field.getFieldType());
  }

  public static Icon createIconForField(FieldType type) {
    Icon attrIcon = getIconType(type);


    if (attrIcon != null) {
      // Layer 0 is the variable icon and layer 1 is the mark painted over it.
      final LayeredIcon icon = new LayeredIcon(2);
      icon.setIcon(RubyIcons.Ruby.Nodes.Variable, 0);
      icon.setIcon(attrIcon, 1);
      return icon;
    }

    return RubyIcons.Ruby.Nodes.Variable;
  }

  @Nullable
  private static Icon getIconType(FieldType type) {
    // Only CLASS_VARIABLE has an overlay; null tells createIconForField to return the bare
    // variable icon.
    if (type == FieldType.CLASS_VARIABLE) {
      return AllIcons.Nodes.StaticMark;
    }
    return null;
  }

  public static String getFieldName(@NotNull RField field) {
    // Unlike getPresentation, which shows getName alone, this puts the prefix first.
    return field.getPrefix() + field.getName();
  }
}
