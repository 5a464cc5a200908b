package org.jetbrains.plugins.ruby.rails.actions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Helpers of the Rails actions.
 */
public final class RailsActionsUtil {
  private static final String FORM_FOR = "form_for";
  /** The controller that form_for's url option names: ":controller => 'users'", "controller: :users", ... */
  private static final Pattern CONTROLLER_OPTION =
    Pattern.compile("(?::controller\\s*=>|\\bcontroller:)\\s*[\"':]?([A-Za-z_][\\w/]*)");

  private RailsActionsUtil() {
  }

  /**
   * Rails actions are shown only in the context of a module with Rails support.
   */
  public static void setRailsActionVisibility(@NotNull DataContext dataContext, @NotNull Presentation presentation) {
    Module module = LangDataKeys.MODULE.getData(dataContext);
    // Without a module the action is hidden, not merely disabled.
    presentation.setVisible(module != null && RailsFacetUtil.hasRailsSupport(module));
  }

  public static boolean isFormForCall(@Nullable RCall call) {
    return call != null && FORM_FOR.equals(call.getCommand());
  }

  /**
   * @return the controller that a form_for call's url option names ("users", "admin/users"), or null if it names none
   */
  @Nullable
  public static String getControllerFromFormForCall(@NotNull RCall call) {
    // The first match anywhere in the call's text is taken: "url: { controller: 'admin/users' }"
    // gives "admin/users", and ":controller => :users" gives "users".
    Matcher matcher = CONTROLLER_OPTION.matcher(call.getText());
    return matcher.find() ? matcher.group(1) : null;
  }
}
