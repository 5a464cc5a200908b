package org.jetbrains.plugins.ruby.testing.rspec.structure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import icons.RubyIcons;

import java.util.List;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

/**
 * Presentation of the RSpec calls in the structure view: in the tree, a call shows its command and
 * arguments; in the flat list, an example shows its full name, groups included.
 */
public final class RSpecStructureViewPresentationUtil {
  private RSpecStructureViewPresentationUtil() {
  }

  @NotNull
  public static ItemPresentation getNodePresentationInTreeMode(@NotNull final RPossibleCall call) {
    return new PresentationData(getCallText(call), null, getIcon(call), null);
  }

  @NotNull
  public static ItemPresentation getNodePresentationInListMode(@NotNull final RPossibleCall call) {
    final String text = RSpecUtil.isExampleCall(call) ? RSpecUtil.determineCurrentExampleName(call, false) : null;
    // Falls back to the call text when the call is not an example or its name comes out null or
    // empty.
    return new PresentationData(text != null && !text.isEmpty() ? text : getCallText(call), null, getIcon(call), null);
  }

  /** The command followed by its arguments as written, e.g. describe "Stack", :slow. */
  @NotNull
  private static String getCallText(@NotNull final RPossibleCall call) {
    final StringBuilder text = new StringBuilder(call.getCommand());
    final List<RPsiElement> arguments = call.getArguments();
    for (int i = 0; i < arguments.size(); i++) {
      // The first argument follows a space and the others follow ", ". A call without arguments
      // gives the bare command.
      text.append(i == 0 ? " " : ", ").append(arguments.get(i).getText());
    }
    return text.toString();
  }

  @SuppressWarnings("deprecation")
  @Nullable
  private static Icon getIcon(@NotNull final RPossibleCall call) {
    // The first check that matches decides the icon. Reordering changes the icon of any call that
    // more than one check accepts.
    if (RSpecUtil.isSharedExampleGroup(call)) return RubyIcons.Rspec.Rspec_shared_group_closed;
    if (RSpecUtil.isSharedGroupRef(call)) return RubyIcons.Rspec.Rspec_shared_group_ref;
    if (RSpecUtil.isExampleGroupCall(call)) return RubyIcons.Rspec.Rspec_example_group_closed;
    if (RSpecUtil.isDisabledExampleCall(call)) return RubyIcons.Rspec.Rspec_example_disabled;
    if (RSpecUtil.isExampleCall(call)) return RubyIcons.Rspec.Rspec_example;
    // Calls of no RSpec kind get no icon.
    return null;
  }

  /** The first argument's value, e.g. Stack for describe "Stack"; its source text when it has no constant value. */
  @Nullable
  public static String getFirstArgPresentableText(@NotNull final RPossibleCall call) {
    final List<RPsiElement> arguments = call.getArguments();
    if (arguments.isEmpty()) return null;
    final String value = RubyPsiUtil.getElementText(arguments.get(0));
    // With no value, as for a non-literal argument, the source text is shown as written.
    return value != null ? value : arguments.get(0).getText();
  }
}
