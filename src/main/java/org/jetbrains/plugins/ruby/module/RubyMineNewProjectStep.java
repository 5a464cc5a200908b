/*
 * Builds the new-project wizard step, whose customization sorts project generators into named
 * action groups with Ruby framework groups ahead of all others. The base class's factory hooks
 * create the empty Ruby template and the project-specific action, and both are kept in fields
 * because getActions relies on them having been set by then. Each Ruby settings page built here
 * shares one settings object.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep;
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.ide.util.projectWizard.actions.ProjectSpecificAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.wizard.RubyFrameworkProjectGenerator;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettingsStep;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSharedSettings;

public class RubyMineNewProjectStep extends AbstractNewProjectStep {

  public RubyMineNewProjectStep() {
    super(new Customization<>());
  }

  /**
   * Nothing is added here because the project-specific action's children are shown instead as the
   * entry for the empty Ruby template in getActions.
   */
  @Override
  protected void addProjectSpecificAction(@NotNull ProjectSpecificAction projectSpecificAction) {
    // intentionally does nothing
  }

  private static class Customization<T extends RubyProjectSettings>
      extends AbstractNewProjectStep.Customization<T> {

    private static final String WEB_PROJECT_GENERATOR_GROUP = "Web";
    private static final String OTHER_PROJECT_GENERATOR_GROUP = "Other";

    /**
     * The same instance is passed to every settings step created below, so values entered on one
     * generator's page carry over to another's.
     */
    @NotNull
    private final RubyProjectSharedSettings mySharedSettings = new RubyProjectSharedSettings();

    private EmptyRubyProjectTemplate myEmptyRubyProjectTemplate;
    private ProjectSpecificAction myProjectSpecificAction;

    @NotNull
    @Override
    protected ProjectSpecificAction createProjectSpecificAction(@NotNull AbstractCallback<T> callback) {
      // Kept so that getActions can return this action's children for the empty Ruby template.
      return myProjectSpecificAction = super.createProjectSpecificAction(callback);
    }

    @NotNull
    @Override
    protected AbstractCallback<T> createCallback() {
      return new AbstractCallback<T>();
    }

    @NotNull
    @Override
    protected DirectoryProjectGenerator createEmptyProjectGenerator() {
      // Kept so that getActions can put it at the head of the generator list and recognise it by
      // identity.
      return myEmptyRubyProjectTemplate = new EmptyRubyProjectTemplate();
    }

    @NotNull
    @Override
    protected ProjectSettingsStepBase<T> createProjectSpecificSettingsStep(
        @NotNull DirectoryProjectGenerator<T> projectGenerator,
        @NotNull AbstractCallback<T> callback
    ) {
      return new RubyProjectSettingsStep(projectGenerator, callback, mySharedSettings);
    }

    @Override
    @NotNull
    public AnAction [] getActions(
        @NotNull DirectoryProjectGenerator<T> []generators,
        @NotNull AbstractCallback<T> callback
    ) {
      final List<AnAction> ourActions = new ArrayList<AnAction>();

      final List<AnAction> nonOurActions = new ArrayList<AnAction>();

      // Holds one group per name. The order of the result comes from when each group is added to
      // its list, not from the map's sorted keys.
      final TreeMap<String, DefaultActionGroup> groupMap = new TreeMap<String, DefaultActionGroup>();

      ArrayList<DirectoryProjectGenerator<T>> projectGenerators =
          ContainerUtil.<DirectoryProjectGenerator<T>>newArrayList(generators);

      // Inserted at index 0, so its group is the first one created in whichever list it lands in.
      projectGenerators.add(0, (DirectoryProjectGenerator)myEmptyRubyProjectTemplate);

      for (final DirectoryProjectGenerator<T> generator : projectGenerators) {
        // Ruby framework generators go under their own parent group names in the first list. Web
        // templates go under "Web" and all other generators under "Other", both in the second
        // list.
        if (generator instanceof RubyFrameworkProjectGenerator) {

          final String groupName = ((RubyFrameworkProjectGenerator) generator).getParentGroupName();

          addActionsToGroup(callback, ourActions, groupMap, generator, groupName);
        }
        else if (generator instanceof WebProjectTemplate) {
          addActionsToGroup(callback, nonOurActions, groupMap, generator, WEB_PROJECT_GENERATOR_GROUP);
        }
        else {
          addActionsToGroup(callback, nonOurActions, groupMap, generator, OTHER_PROJECT_GENERATOR_GROUP);
        }
      }

      // For generators [web W, Ruby R with group "Rails", other O], the groups come out as Rails,
      // then Web, then Other, after any group the empty template opened first.
      ourActions.addAll(nonOurActions);

      return ourActions.toArray(AnAction.EMPTY_ARRAY);
    }

    private void addActionsToGroup(
        @NotNull AbstractCallback<T> callback,
        @NotNull List<AnAction> allActions,
        @NotNull TreeMap<String, DefaultActionGroup> groupMap,
        @NotNull DirectoryProjectGenerator<T> generator,
        @NotNull String groupName
    ) {
      // A new group is appended to the list only when its name is first seen, and later generators
      // reuse it. A name shared by a Ruby and a non-Ruby generator therefore stays in the list
      // that created it.
      final DefaultActionGroup group = ContainerUtil.getOrCreate(
          groupMap,
          groupName,
          () -> {
            // The false argument makes the group non-popup.
            DefaultActionGroup newGroup = new DefaultActionGroup(groupName, false);
            allActions.add(newGroup);
            return newGroup;
          }
      );

      group.addAll(getActions(generator, callback));
    }

    @Override
    @NotNull
    public AnAction [] getActions(
        @NotNull DirectoryProjectGenerator<T> generator,
        @NotNull AbstractCallback<T> callback
    ) {
      // The comparison is by identity, and it matches only the instance created in
      // createEmptyProjectGenerator.
      if (generator == myEmptyRubyProjectTemplate) {
        return myProjectSpecificAction.getChildren(null);
      }
      return super.getActions(generator, callback);
    }

  }

}
