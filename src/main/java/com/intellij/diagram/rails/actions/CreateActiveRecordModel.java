/*
 * Adds a diagram action that generates a new Rails model class and returns that class as a diagram
 * element. prepare runs a model generator action and captures the panel it builds. createElement
 * then receives a panel and uses the name entered in it to look up the resulting model in the
 * project's Rails module. Whether the action is enabled is decided by the availability object
 * created in the constructor.
 */
package com.intellij.diagram.rails.actions;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.actions.DiagramCreateNewElementAction;
import com.intellij.diagram.rails.actions.availability.Availability;
import com.intellij.diagram.rails.actions.availability.AvailabilityChecker;
import com.intellij.diagram.rails.actions.availability.ModelGeneratorAvailability;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Ref;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.special.GenerateModelAction;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.special.GenerateModelPanel;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * This action creates a new Ruby on Rails Model.
 */
public class CreateActiveRecordModel extends DiagramCreateNewElementAction<RClass, GenerateModelPanel> implements AvailabilityChecker {
  private final Availability myAvailability;

  public CreateActiveRecordModel() {
    super(RBundle.message("diagrams.rails.activerecord.model"), null, AllIcons.Nodes.ModelClass);
    this.myAvailability = new ModelGeneratorAvailability();
  }

  public boolean isEnabled(@NotNull final AnActionEvent e, final DiagramBuilder builder) {
    return this.getAvailability().isAvailable(e);
  }

  public String getActionName() {
    return RBundle.message("diagrams.rails.generate.new.model");
  }

  @Override
  public RClass createElement(final DiagramDataModel<RClass> tDiagramDataModel, GenerateModelPanel panel, AnActionEvent event) {
    String modelClassName = panel.getDataToValidate();
    Module[] modulesWithRails = RailsUtil.getAllModulesWithRailsSupport(tDiagramDataModel.getProject());
    // Returns null unless exactly one module has Rails support, so zero or two Rails modules both
    // yield no element, because the module to search would be missing or ambiguous.
    if(modulesWithRails.length != 1) {
      return null;
    }

    Module railsModule = modulesWithRails[0];
    // If no model with the entered name is found, the result is null and createElement returns
    // null.
    RailsModel model = RailsModel.fromModelName(railsModule, modelClassName);
    return model != null ? model.getRClass() : null;
  }

  @Override
  public GenerateModelPanel prepare(@NotNull AnActionEvent e) {

    // The Ref carries the panel out of the anonymous subclass. If createModelPanel is never called
    // during actionPerformed, the Ref stays null and prepare returns null.
    final Ref<GenerateModelPanel> modelPanelRef = Ref.create(null);
    // The override keeps the normal panel creation and records the panel it builds, so prepare can
    // return it to the diagram action.
    new GenerateModelAction("model") {
      @Override
      protected GenerateModelPanel createModelPanel(Module module) {
        modelPanelRef.set(super.createModelPanel(module));
        return modelPanelRef.get();
      }
    }.actionPerformed(e);

    return modelPanelRef.get();
  }

  @Override
  public Availability getAvailability() {
    return myAvailability;
  }
}
