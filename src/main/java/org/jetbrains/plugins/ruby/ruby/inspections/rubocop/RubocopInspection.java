package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.profile.codeInspection.InspectionProjectProfileManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Runs RuboCop (or standard) over Ruby files; the offenses come from the external annotator and
 * the batch context, this inspection holds the settings: which gem to prefer and how RuboCop's
 * severities map to the IDE's. It can be turned off for a project, by the user or because the gem
 * is missing.
 */
public class RubocopInspection extends RubyInspection {
  @NonNls public static final String SHORT_NAME = "RubyRubocop";

  /**
   * User data lives in memory only. The disabled flags and the fallback instance last as long as
   * the open project and are not saved in the profile.
   */
  private static final Key<RubocopInspection> INSTANCE_KEY = Key.create("RubocopInspection.instance");
  private static final Key<Boolean> DISABLED_KEY = Key.create("RubocopInspection.disabled");
  private static final Key<Boolean> DISABLED_FOR_MISSING_GEM_KEY = Key.create("RubocopInspection.disabledForMissingGem");

  /**
   * Use the "standard" gem instead of "rubocop" where the project has it.
   */
  public boolean myUseStandardGemIfPossible = false;

  /**
   * RuboCop's severity name to the IDE's severity name.
   */
  public Map<String, String> mySeverities = createDefaultSeverities();

  @NotNull
  private static Map<String, String> createDefaultSeverities() {
    Map<String, String> map = new LinkedHashMap<>();
    // By default info offenses are hidden, refactor and convention share weak warning, and error
    // and fatal share error.
    map.put("info", HighlightDisplayLevel.DO_NOT_SHOW.getName());
    map.put("refactor", HighlightDisplayLevel.WEAK_WARNING.getName());
    map.put("convention", HighlightDisplayLevel.WEAK_WARNING.getName());
    map.put("warning", HighlightDisplayLevel.WARNING.getName());
    map.put("error", HighlightDisplayLevel.ERROR.getName());
    map.put("fatal", HighlightDisplayLevel.ERROR.getName());
    return map;
  }

  @Override
  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return "RuboCop";
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // The offenses are reported by the external annotator, not by a PSI walk.
    return PsiElementVisitor.EMPTY_VISITOR;
  }

  /**
   * This is the live field, so a caller that changes the map changes the settings.
   */
  @NotNull
  public Map<String, String> getSeveritiesMap() {
    return mySeverities;
  }

  /**
   * The inspection that the profile tool wraps, if it is this one.
   */
  @Nullable
  public static RubocopInspection from(@NotNull Tools tool) {
    InspectionToolWrapper wrapper = tool.getTool();
    // A null wrapper, or one that holds another tool, yields null.
    InspectionProfileEntry entry = wrapper != null ? wrapper.getTool() : null;
    return entry instanceof RubocopInspection ? (RubocopInspection)entry : null;
  }

  /**
   * The project's settings of the inspection.
   */
  @NotNull
  public static RubocopInspection getInstance(@NotNull Project project) {
    // The profile's own instance is preferred, so settings edited in the profile take effect.
    Tools tools = InspectionProjectProfileManager.getInstance(project).getCurrentProfile().getToolsOrNull(SHORT_NAME, project);
    RubocopInspection configured = tools != null ? from(tools) : null;
    if (configured != null) {
      return configured;
    }
    // When the profile has no such tool, one instance with default settings is kept per project,
    // so repeated calls share it.
    RubocopInspection inspection = project.getUserData(INSTANCE_KEY);
    if (inspection == null) {
      inspection = new RubocopInspection();
      project.putUserData(INSTANCE_KEY, inspection);
    }
    return inspection;
  }

  public static boolean isEnabled(@NotNull Project project) {
    // A missing flag counts as enabled, which is the state enableInspection restores.
    return !Boolean.TRUE.equals(project.getUserData(DISABLED_KEY));
  }

  /**
   * @param becauseGemIsMissing true when the gem is not installed (installing it turns the
   *                            inspection on again), false when the user turned it off
   */
  public static void disableInspection(@NotNull Project project, boolean becauseGemIsMissing) {
    // The reason is kept beside the flag, so a missing gem can be told apart from a user's choice.
    project.putUserData(DISABLED_KEY, Boolean.TRUE);
    project.putUserData(DISABLED_FOR_MISSING_GEM_KEY, becauseGemIsMissing);
  }

  public static void enableInspection(@NotNull Project project) {
    // Setting null removes both entries instead of storing false.
    project.putUserData(DISABLED_KEY, null);
    project.putUserData(DISABLED_FOR_MISSING_GEM_KEY, null);
  }
}
