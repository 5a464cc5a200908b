/*
 * Checks Rails support on the example-rails application: module detection, navigation, resolution
 * into gems, schema and routes, model diagrams, generators, RSpec runs and the SDK of a new
 * project. One host for example-rails is started with its startup activities before all tests.
 * Tests that change files copy the application into a temporary folder and start a separate Host
 * on the copy, leaving the shared one as it was. Most checks run launcher commands and match their
 * printed output; the diagram and wizard tests call platform and plug-in classes directly.
 */
package standin;

import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.ide.projectView.impl.nodes.NamedLibraryElement;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.wizard.RailsGeneratorPeer;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSharedSettings;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rails from the start, on the example Rails application. */
class RailsTest {
  /**
   * Shared by the tests that read example-rails without changing its files.
   */
  private static Host host;

  @BeforeAll
  static void start() {
    host = Host.start(Path.of("example-rails"));
    Launcher.createAll(host);
    // Startup activities run here, before any test, unlike in the copies started by single tests.
    Launcher.runStartupActivities(host, System.out);
  }

  @Test
  void theOpenedFolderIsARailsModuleRootedAtTheApplication() {
    // fromModule gives the application for the first module, and assertNotNull requires that there
    // is one.
    RailsApp app = RailsApp.fromModule(ModuleManager.getInstance(host.project).getModules()[0]);
    assertNotNull(app);
    // The path is also the message, so a wrong root shows where it points.
    assertTrue(app.getModelsRoot().getPath().endsWith("/example-rails/app/models"), app.getModelsRoot().getPath());
  }

  @Test
  void fromAControllerTheSwitchActionsFindItsViewAndItsModel() {
    LauncherTests.run(host, 0, "action", "org.jetbrains.plugins.ruby.rails.actions.navigation.SwitchToView", "app/controllers/users_controller.rb", "2:8");
    // A new capitalised folder would mean the action made a view instead of opening the existing
    // lowercase one.
    assertFalse(Files.exists(Path.of("example-rails/app/views/Users")), "the existing view app/views/users/show.html.erb is taken");
    // For the model switch, only a zero exit is checked.
    LauncherTests.run(host, 0, "action", "org.jetbrains.plugins.ruby.rails.actions.navigation.SwitchToModel", "app/controllers/users_controller.rb", "2:8");
  }

  @Test
  void railsCallsResolveIntoTheRailsGemsThatTheModuleUses() {
    String out = LauncherTests.run(host, 0, "resolve", "app/models/user.rb", "2:4");
    // The first position resolves into a method of the gem, shown with its full signature.
    assertTrue(out.contains("target: method 'def has_many(name, scope = nil, **options, &extension)") && out.contains(" in associations.rb at "), out);
    out = LauncherTests.run(host, 0, "resolve", "app/models/user.rb", "2:14");
    // The target's text shows the class's source with its newlines escaped.
    assertTrue(out.endsWith("target: class 'class Order < ActiveRecord::Base\\n  belongs_to :user\\nend' in order.rb at 6\n"), out);
  }

  @Test
  void theModelDiagramDrawsAHasManyWithItsBelongsToAsOneEdge() {
    String out = LauncherTests.run(host, 0, "diagram", "RailsDependency", "app/models/user.rb");
    // The has_many and its belongs_to give a single edge with both multiplicities, followed by the
    // nodes in name order.
    assertTrue(out.endsWith(":\n  edge User -> Order: orders, from 1, to 0..*\n  node Order\n  node User\n"), out);
  }

  /** A saved gem models diagram opens again from the name of its gem's placeholder; a plain class, as a saved name gives, opens none. */
  @Test
  void theGemModelsDiagramReopensFromItsSavedNameAndNotFromAPlainClass() {
    // The resolver turns diagram elements into qualified names and back, which the assertions
    // below exercise.
    DiagramProvider<RClass> provider = DiagramProvider.findByID("GemsDependency");
    DiagramVfsResolver<RClass> resolver = provider.getVfsResolver();
    // The data context carries the project and one library element named after a gem, from which
    // the element manager takes the gem's placeholder class.
    RClass gem = provider.getElementManager().findInDataContext(SimpleDataContext.getSimpleContext(Map.of(CommonDataKeys.PROJECT.getName(), host.project,
        NamedLibraryElement.ARRAY_DATA_KEY.getName(), new NamedLibraryElement[]{new NamedLibraryElement("activestorage 6.1.7.10")}), null));
    // A round trip through the qualified name must give back the gem's class.
    RClass reopened = resolver.resolveElementByFQN(resolver.getQualifiedName(gem), host.project);
    assertEquals("activestorage", reopened.getName());
    assertNotNull(provider.createDataModel(host.project, reopened, null, null));
    // The User model class resolves, but no gem models diagram is made from it.
    assertNull(provider.createDataModel(host.project, resolver.resolveElementByFQN("User", host.project), null, null));
    assertNull(resolver.resolveElementByFQN("Shop", host.project));  // a module
  }

  @Test
  void theGeneratorsMenuListsTheApplicationsGenerators() {
    String menu = LauncherTests.run(host, 0, "action", "RAILS_GENERATORS_GROUP");
    // The reload entry comes first, then one line per generator with its description.
    assertTrue(menu.startsWith("Reload Generators") && menu.contains("\nmodel  # Run the 'model' generator\n"), menu);
  }

  /** A generator that its menu registers as it opens runs with its arguments and prints its output and the files it made (on a copy of the example). */
  @Test
  void aModelGeneratorMakesTheModelAndItsMigration(@TempDir Path dir) throws IOException {
    // Works on a copy so the generator's files never land in example-rails.
    Path app = copyOfTheExample(dir);
    Host copy = Host.start(app);
    Launcher.createAll(copy);
    // runShowing also prints the dialog text; the generator's arguments come as one string.
    String out = LauncherTests.runShowing(copy, 0, "action", "rails:generator:model", "app/models", "Widget name:string");
    // The migration is matched only by the end of its name, since Rails puts a timestamp in front.
    assertTrue(out.contains("--- app/models/widget.rb\nclass Widget < ApplicationRecord\nend\n") && out.contains("_create_widgets.rb\n"), out);
    assertTrue(out.contains("\n      create    app/models/widget.rb\n"), out);  // the generator's output
  }

  /** A controller scope keeps the enclosing namespace's route names (on a copy of the example). */
  @Test
  void aRouteInAControllerScopeInANamespaceTakesTheNamespacesName(@TempDir Path dir) throws IOException {
    Path app = copyOfTheExample(dir);
    // resources sits in a controller scope inside namespace :admin.
    Files.writeString(app.resolve("config/routes.rb"), "Rails.application.routes.draw do\n  namespace :admin do\n    controller :reports do\n"
                                                       + "      resources :reports, only: [:index]\n    end\n  end\nend\n");
    // The controller calls the route helper whose name carries the admin prefix.
    Files.writeString(app.resolve("app/controllers/reports_controller.rb"), "class ReportsController < ActionController::Base\n"
                                                                          + "  def index\n    admin_reports_path\n  end\nend\n");
    Host copy = Host.start(app);
    Launcher.createAll(copy);
    String out = LauncherTests.run(copy, 0, "resolve", "app/controllers/reports_controller.rb", "3:6");
    // The helper resolves to the resources call, so the scope keeps the namespace's name prefix.
    assertTrue(out.endsWith("target: call 'resources :reports, only: [:index]' in routes.rb at 88\n"), out);
  }

  @Test
  void aModelsAttributeResolvesToItsColumnInTheSchema() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Runs the command directly with its own UTF-8 stream, the output serving as the failure
    // message.
    int exit = Launcher.run(host, new String[]{"resolve", "app/controllers/users_controller.rb", "4:12"},
                            new PrintStream(bytes, true, StandardCharsets.UTF_8));
    String out = bytes.toString(StandardCharsets.UTF_8);
    assertEquals(0, exit, out);
    // Either of two targets in schema.rb is accepted: the column call or its name string.
    assertTrue(out.matches("(?s).*\ntarget: (call 't.string \"name\"'|string '\"name\"') in schema.rb.*"), out);
    // a column that a migration with only an up method adds
    out = LauncherTests.run(host, 0, "resolve", "app/controllers/users_controller.rb", "5:12");
    // The target is the :age symbol in that migration file.
    assertTrue(out.contains("\ntarget: symbol ':age' in 20240201000000_add_age_to_users.rb"), out);
  }

  @Test
  void rspecInTheRailsModuleRunsTheSpecWithTheGemsScript(@TempDir Path dir) throws IOException {
    Files.writeString(dir.resolve("sum_spec.rb"), "describe('Sum') { it('adds') { expect(1 + 1).to eq(2) } }\n");
    // The spec lives outside the application, so the run's working directory is the temporary
    // folder.
    String out = LauncherTests.run(host, 0, "run", "RSpecRunConfigurationType", "testScriptPath=" + dir.resolve("sum_spec.rb"),
                                   "workingDirectory=" + dir);
    // The report nests the example under its suite, each marked PASSED.
    assertTrue(out.contains("[suite] Sum: PASSED\n  [test] adds: PASSED\n"), out);
  }

  @Test
  void anActionThatOnlyAViewOfTheControllerHasIsNoProblem() {
    String out = LauncherTests.run(host, 0, "open", "app/controllers/users_controller.rb");
    // Opening the controller must not report the action that only a view has.
    assertFalse(out.contains("Action :about was not found"), out);
  }

  @Test
  void switchToControllerGoesFromAViewToTheActionThatRendersIt() {
    String out = LauncherTests.runShowing(host, 0, "action", "org.jetbrains.plugins.ruby.rails.actions.navigation.SwitchToController",
                                          "app/views/users/show.html.erb");
    // The navigation target is given as the controller file and a position in it.
    assertTrue(out.contains("[navigate] app/controllers/users_controller.rb:2:7\n"), out);
  }

  /** A new Rails project is offered a Ruby SDK, not the Java SDK that the default project has. */
  @Test
  void aNewRailsProjectGetsARubySdkWhenTheDefaultProjectHasAJavaOne() {
    // The default project is global state, so its SDK is saved and put back in finally.
    ProjectRootManager defaults = ProjectRootManager.getInstance(ProjectManager.getInstance().getDefaultProject());
    Sdk saved = defaults.getProjectSdk();
    // A Java SDK made with the platform's Java SDK type becomes the default project's SDK.
    defaults.setProjectSdk(ProjectJdkTable.getInstance().createSdk("17", JavaSdk.getInstance()));
    try {
      // The wizard peer picks its SDK when initSettings runs.
      Sdk sdk = new RailsGeneratorPeer(new RubyProjectSharedSettings()).initSettings().getSdk();
      // The SDK's name is the message, so a wrong choice shows which SDK was picked.
      assertEquals(RubySdkType.getInstance(), sdk.getSdkType(), sdk.getName());
    }
    finally {
      defaults.setProjectSdk(saved);
    }
  }

  /** A copy of the Rails example in the folder, for a test that changes its files. */
  private static Path copyOfTheExample(Path dir) throws IOException {
    // The copy goes into a "shop" folder under the temporary folder.
    Path app = dir.resolve("shop");
    try (var paths = Files.walk(Path.of("example-rails"))) {
      // The cast lets for-each read the stream, and try-with-resources closes the stream even if a
      // copy fails.
      for (Path path : (Iterable<Path>)paths::iterator) {
        // Each path is made relative to example-rails and placed at the same place under the copy.
        Path to = app.resolve(Path.of("example-rails").relativize(path).toString());
        // Files.walk visits a folder before its entries, so each folder exists before its files
        // are copied into it.
        if (Files.isDirectory(path)) Files.createDirectories(to); else Files.copy(path, to);
      }
    }
    return app;
  }
}
