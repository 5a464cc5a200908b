/*
 * Builds the symbol contexts that describe what an RSpec example group body can resolve: a base
 * class plus implicitly included matcher, mocking and factory modules and extended group methods.
 * Public entry points choose between RSpec 1.x and 2.x builders, and the Rails variants wrap the
 * plain builders and add adapter modules. Every lookup resolves a constant by qualified name in
 * the project, and a context is null when its base class cannot be found. Separately,
 * findSubjectCall walks outward from a call through the enclosing example groups to find the
 * nearest subject declaration. The static maps from group type name to example group path are
 * filled once in the static initializer.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight.symbols;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.fqn.RubyFactoryBotFqns;
import org.jetbrains.plugins.ruby.factoryGirl.codeInsight.symbols.fqn.RubyFactoryGirlFqns;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.HelperSymbol;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.RSpecMockingUtil;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.RSpecSymbolProvider;

public class RSpecExampleGroupUtil {

  /**
   * Group type names checked in getRailsExampleGroupByType: "helper" triggers gathering of view
   * helper modules, and "model" (1.x only) triggers the implicit test case superclass.
   */
  public static final String HELPER_GROUP = "helper";
  public static final String MODEL_GROUP = "model";

  /**
   * Keyed by group type such as "controller" and valued by the qualified example group path; the
   * 2x map is used when RSpec 2 support is loaded, otherwise the 1x map.
   */
  public static final Map<String, String> RAILS_1x_EXAMPLE_GROUP_TYPES = new HashMap<String, String>();
  public static final Map<String, String> RAILS_2x_EXAMPLE_GROUP_TYPES = new HashMap<String, String>();

  /**
   * Base class looked up by createDefaultExampleGroupContext only after the RSpec 2 base class is
   * not found.
   */
  private static final String DEFAULT_RSPEC_EXAMPLE_GROUP_CLASS_FQN_API_1x = "Spec::Example::ExampleGroup";

  /**
   * Included into every Rails 2.x context; the matchers module is added only when the rspec-rails
   * 3.6+ gem is attached to the Rails module.
   */
  private static final String RSPEC_RAILS_2x_SETUP_AND_TEARDOWN_ADAPTER_FQN = "RSpec::Rails::SetupAndTeardownAdapter";
  private static final String RSPEC_RAILS_2x_TUNIT_ASSERTIONS_ADAPTER_FQN = "RSpec::Rails::TestUnitAssertionAdapter";
  private static final String RPSEC_RAILS_2x_RSPEC_RAILS_MATCHERS = "RSpec::Rails::Matchers";

  private static final String TUNIT_ASSERTIONS_MODULE_FQN = "Test::Unit::Assertions";

  /**
   * Candidate implicit superclasses for 1.x model groups, tried in this order.
   */
  private static final FQN ACTIVERECORD_TESTCASE = FQN.Builder.fromString("ActiveRecord::TestCase");
  private static final FQN ACTIVESUPPORT_TESTCASE = FQN.Builder.fromString("ActiveSupport::TestCase");
  /**
   * Filter for the includes of ActionView::Base gathered into helper groups.
   */
  private static final FQN ACTION_VIEW_HELPERS = FQN.Builder.fromString("ActionView::Helpers");

  //noinspection HardCodedStringLiteral
  static final Set<String> STATIC_MATCHERS = ContainerUtil.set("be_nil", "be_false", "be_true", "be_arbitrary_predicate",
                                                               "be_instance_of", "be_an_instance_of");

  public static final String HELPER_1x_EXAMPLE_GROUP = "HelperExampleGroup";
  public static final String HELPER_2x_EXAMPLE_GROUP_MODULE = "HelperExampleGroup";

  static {
    RAILS_1x_EXAMPLE_GROUP_TYPES.put("controller", "Spec::Rails::Example::ControllerExampleGroup");
    RAILS_1x_EXAMPLE_GROUP_TYPES.put("model", "Spec::Rails::Example::ModelExampleGroup");
    RAILS_1x_EXAMPLE_GROUP_TYPES.put("helper", "Spec::Rails::Example::HelperExampleGroup");
    RAILS_1x_EXAMPLE_GROUP_TYPES.put("view", "Spec::Rails::Example::ViewExampleGroup");
    RAILS_1x_EXAMPLE_GROUP_TYPES.put("integration", "Spec::Rails::Example::IntegrationExampleGroup");
    RAILS_1x_EXAMPLE_GROUP_TYPES.put("routing", "Spec::Rails::Example::RoutingExampleGroup");

    RAILS_2x_EXAMPLE_GROUP_TYPES.put("controller", "RSpec::Rails::ControllerExampleGroup");
    RAILS_2x_EXAMPLE_GROUP_TYPES.put("model", "RSpec::Rails::ModelExampleGroup");
    RAILS_2x_EXAMPLE_GROUP_TYPES.put("helper", "RSpec::Rails::HelperExampleGroup");
    RAILS_2x_EXAMPLE_GROUP_TYPES.put("view", "RSpec::Rails::ViewExampleGroup");
    // "request" and "integration" map to the same class, so both group types yield identical 2.x
    // contexts.
    RAILS_2x_EXAMPLE_GROUP_TYPES.put("request", "RSpec::Rails::RequestExampleGroup");
    RAILS_2x_EXAMPLE_GROUP_TYPES.put("integration", "RSpec::Rails::RequestExampleGroup");
    RAILS_2x_EXAMPLE_GROUP_TYPES.put("mailer", "RSpec::Rails::MailerExampleGroup");
    RAILS_2x_EXAMPLE_GROUP_TYPES.put("routing", "RSpec::Rails::RoutingExampleGroup");
  }

  /**
   * Only static members; no instances.
   */
  private RSpecExampleGroupUtil() {
  }

  /**
   * Returns null when the call is not inside an example or before/after block. Otherwise the
   * covering groups are searched from the innermost outward, so a subject in a nearer group wins
   * over one declared further out.
   */
  @Nullable
  static RPsiElement findSubjectCall(RCall call) {
    RPossibleCall exampleBlock = RSpecUtil.getSimpleCoveringExampleOrBeforeAfterScope(call);

    if (exampleBlock != null) {
      RBlockCall coveringExampleGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(exampleBlock);

      // The loop ends once no enclosing example group is left.
      while (coveringExampleGroup != null) {
        RPsiElement subject = findSubjectCallInGroup(coveringExampleGroup);

        if (subject != null) return subject;

        coveringExampleGroup = RSpecUtil.getSimpleCoveringExampleGroupScope(coveringExampleGroup);
      }
    }

    return null;
  }

  /**
   * Only direct statements of the group's block are scanned, not nested blocks, and the first
   * statement whose command is "subject" wins. For the block form the call part is returned,
   * otherwise the statement itself.
   */
  @Nullable
  private static RPsiElement findSubjectCallInGroup(RBlockCall group) {
    // Requires that the group carries a block with a compound statement.
    RCompoundStatement statement = group.getBlock().getCompoundStatement();

    for (RPsiElement element : statement.getStatements()) {
      if (element instanceof RPossibleCall && "subject".equals(((RPossibleCall) element).getCommand())) {
        return element instanceof RBlockCall ? ((RBlockCall)element).getCall() : element;
      }
    }

    return null;
  }

  /**
   * Applies only when the model group class names a superclass matching "base"; it then returns
   * ActiveRecord::TestCase if that class exists, else ActiveSupport::TestCase, else null.
   */
  @Nullable
  private static Symbol getRSpec13xRailsModelExamplesGroupImplicitSuperClass(@NotNull RClass modelGroupPsiClass) {
    Project project = modelGroupPsiClass.getProject();

    FQN superClassValue = modelGroupPsiClass.getSuperClassFQN();

    if (superClassValue != null && FQN.same(superClassValue, "base")) {
      Symbol activeRecordTestCase = SymbolUtil.findConstantByFQN(project, Type.CLASS, ACTIVERECORD_TESTCASE, null);

      if (activeRecordTestCase != null) {
        return activeRecordTestCase;
      }

      Symbol activeSupportTestCase = SymbolUtil.findConstantByFQN(project, Type.CLASS, ACTIVESUPPORT_TESTCASE, null);

      if (activeSupportTestCase != null) {
        return activeSupportTestCase;
      }
    }

    return null;
  }

  /**
   * Tries the RSpec 2 base class by lookup rather than by the support flag, with no group type;
   * only if that fails is the 1.x base class used, and null is returned when neither exists.
   */
  @Nullable
  public static RSpecExampleGroupContextSymbol createDefaultExampleGroupContext(Project project, @Nullable RContainer container) {
    RSpecExampleGroupContextSymbol contextRspec2 = createDefaultExampleGroupContext_RSpec2x(project, null, container);

    if (contextRspec2 != null) return contextRspec2;

    FQN fqn = FQN.of(DEFAULT_RSPEC_EXAMPLE_GROUP_CLASS_FQN_API_1x);
    RContainer originalContainer = RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), fqn, null);

    if (originalContainer == null) return null;

    return createDefaultExampleGroupContext_RSpec1x(project, originalContainer, container);
  }

  @Nullable
  public static Symbol getDefaultExampleGroupBaseClass_RSpec2x(Project project) {
    return SymbolUtil.findConstantByFQN(project, Type.CLASS, FQN.Builder.fromString("RSpec::Core::ExampleGroup"), null);
  }

  /**
   * Picks the 2x or 1x map by the RSpec 2 support flag. With 2x the mapped path is included as a
   * module on top of the RSpec::Core::ExampleGroup base; with 1x the mapped path is resolved as a
   * class and becomes the base container. Example: "helper" with RSpec 2 loaded yields the Rails
   * 2x default plus RSpec::Rails::HelperExampleGroup plus the helper modules.
   */
  @SuppressWarnings({"ConstantConditions"})
  @Nullable
  public static RSpecExampleGroupContextSymbol getRailsExampleGroupByType(String type,
                                                                          @NotNull RailsApp railsApp,
                                                                          @Nullable RBlockCall exampleGroup,
                                                                          @Nullable RContainer container) {
    Project project = railsApp.getProject();
    boolean rspec20SupportLoaded = RSpecUtil.isRSpec20SupportLoaded(project);

    Map<String, String> group2TypesMapping = rspec20SupportLoaded ? RAILS_2x_EXAMPLE_GROUP_TYPES : RAILS_1x_EXAMPLE_GROUP_TYPES;
    String fqnPath = group2TypesMapping.get(type);

    if (fqnPath != null) {
      if (rspec20SupportLoaded) {
        RSpecExampleGroupContextSymbol contextSymbol = createRailsDefaultExampleGroupContext_RSpec2x(project, type, container);

        if (contextSymbol != null) {
          // The mapped path is resolved as a module here, and the result is passed on whether or
          // not it was found.
          contextSymbol.addImplicitInclude(findModuleByFqn(project, fqnPath));

          if (HELPER_GROUP.equals(type)) {
            gatherModulesIncludedInHelperGroup(exampleGroup, contextSymbol);
          }

          if (RSpecUtil.isRailsRSpec36plusGemAttached(railsApp.getModule())) {
            contextSymbol.addImplicitInclude(findModuleByFqn(project, RPSEC_RAILS_2x_RSPEC_RAILS_MATCHERS));
          }

          return contextSymbol;
        }
      } else {
        RContainer groupBaseClass = RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), FQN.of(fqnPath), null);

        if (groupBaseClass != null) {
          RSpecExampleGroupContextSymbol contextSymbol = createDefaultExampleGroupContext_RSpec1x(project, groupBaseClass, container);

          if (HELPER_GROUP.equals(type)) {
            gatherModulesIncludedInHelperGroup(exampleGroup, contextSymbol);
          }
          else if (MODEL_GROUP.equals(type)) {
            // The container was found with the class type filter, which this cast relies on.
            Symbol superClass = getRSpec13xRailsModelExamplesGroupImplicitSuperClass((RClass)groupBaseClass);

            if (superClass != null) {
              contextSymbol.addImplicitSuperClass(superClass);
            }
          }

          return contextSymbol;
        }
      }
    }

    // Reached for a type missing from the map and when the typed context could not be built.
    return createRailsDefaultExampleGroupContext(project, container);
  }

  /**
   * Dispatches on the RSpec 2 support flag and passes no group type.
   */
  @Nullable
  public static RSpecExampleGroupContextSymbol createRailsDefaultExampleGroupContext(Project project, @Nullable RContainer container) {
    if (RSpecUtil.isRSpec20SupportLoaded(project)) {
      return createRailsDefaultExampleGroupContext_RSpec2x(project, null, container);
    }
    else {
      return createRailsDefaultExampleGroupContext_RSpec1x(project, container);
    }
  }

  /**
   * The 1.x Rails default uses ActiveSupport::TestCase as its base rather than
   * Spec::Example::ExampleGroup, with the same 1.x includes.
   */
  @Nullable
  private static RSpecExampleGroupContextSymbol createRailsDefaultExampleGroupContext_RSpec1x(Project project, @Nullable RContainer container) {
    RContainer groupBaseClass = RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), FQN.of("ActiveSupport::TestCase"), null);
    if (groupBaseClass == null) return null;

    return createDefaultExampleGroupContext_RSpec1x(project, groupBaseClass, container);
  }

  /**
   * Never returns null: Spec::Matchers and ExampleGroupMethods are added only when found, while
   * both factory syntax modules are passed as looked up. Extending ExampleGroupMethods makes
   * class-level group methods resolvable.
   */
  @NotNull
  private static RSpecExampleGroupContextSymbol createDefaultExampleGroupContext_RSpec1x(@NotNull Project project,
                                                                                         @NotNull RContainer originalContainer,
                                                                                         @Nullable RContainer container) {
    RSpecExampleGroupContextSymbol contextRSpec1x = new RSpecExampleGroupContextSymbol(originalContainer, null, container);

    Symbol matchers1x = SymbolUtil.findConstantByFQN(project, Type.MODULE, FQN.of("Spec::Matchers"), null);

    if (matchers1x != null) {
      contextRSpec1x.addImplicitInclude(matchers1x);
    }

    contextRSpec1x.addImplicitInclude(SymbolUtil.findConstantByFQN(project, Type.MODULE, RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS, null));
    contextRSpec1x.addImplicitInclude(SymbolUtil.findConstantByFQN(project, Type.MODULE, RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS, null));

    Symbol methods = SymbolUtil.findConstantByFQN(project, Type.MODULE, FQN.of("Spec::Example::ExampleGroupMethods"), null);

    if (methods != null) {
      contextRSpec1x.addImplicitExtends(methods);
    }

    return contextRSpec1x;
  }

  /**
   * Builds the plain 2.x context for the given group type and adds the setup/teardown adapter, the
   * Test::Unit assertion adapter and Test::Unit::Assertions; null when the plain context is null.
   */
  @Nullable
  private static RSpecExampleGroupContextSymbol createRailsDefaultExampleGroupContext_RSpec2x(Project project,
                                                                                              @Nullable String groupType,
                                                                                              @Nullable RContainer container) {
    RSpecExampleGroupContextSymbol contextSymbol = createDefaultExampleGroupContext_RSpec2x(project, groupType, container);
    if (contextSymbol == null) return null;

    contextSymbol.addImplicitInclude(findModuleByFqn(project, RSPEC_RAILS_2x_SETUP_AND_TEARDOWN_ADAPTER_FQN));
    contextSymbol.addImplicitInclude(findModuleByFqn(project, RSPEC_RAILS_2x_TUNIT_ASSERTIONS_ADAPTER_FQN));
    contextSymbol.addImplicitInclude(findModuleByFqn(project, TUNIT_ASSERTIONS_MODULE_FQN));

    return contextSymbol;
  }

  /**
   * Null when RSpec::Core::ExampleGroup is not found or its PSI element is not a container;
   * otherwise matchers, the mock framework adapter and both factory syntax modules are included.
   */
  @Nullable
  private static RSpecExampleGroupContextSymbol createDefaultExampleGroupContext_RSpec2x(@NotNull Project project, @Nullable String groupType, @Nullable RContainer container) {
    Symbol groupBaseClass = getDefaultExampleGroupBaseClass_RSpec2x(project);

    if (groupBaseClass == null) return null;
    if (!(groupBaseClass.getPsiElement() instanceof RContainer)) return null;

    RSpecExampleGroupContextSymbol context = new RSpecExampleGroupContextSymbol((RContainer) groupBaseClass.getPsiElement(), groupType, container);

    context.addImplicitInclude(SymbolUtil.findConstantByFQN(project, Type.MODULE, "RSpec::Matchers", null));
    context.addImplicitInclude(SymbolUtil.findConstantByFQN(project, Type.MODULE, "RSpec::Core::MockFrameworkAdapter", null));
    context.addImplicitInclude(SymbolUtil.findConstantByFQN(project, Type.MODULE, RubyFactoryBotFqns.FACTORY_BOT_SYNTAX_METHODS, null));
    context.addImplicitInclude(SymbolUtil.findConstantByFQN(project, Type.MODULE, RubyFactoryGirlFqns.FACTORY_GIRL_SYNTAX_METHODS, null));

    Module[] modules = RModuleUtil.getInstance().getAllModulesWithRubySupport(project);
    // AND over every Ruby module: with three modules where one does not use RSpec mocking this
    // becomes false and RSpec::Mocks::ExampleMethods is left out; with no modules it stays true.
    boolean useRspecMocks = true;

    for (Module module : modules) {
      useRspecMocks &= RSpecMockingUtil.isRSpecMockingFrUsed(module);
    }

    if (useRspecMocks) {
      context.addImplicitInclude(SymbolUtil.findConstantByFQN(project, Type.MODULE, "RSpec::Mocks::ExampleMethods", null));
    }

    return context;
  }

  /**
   * Collects, in order, the ActionView::Helpers include of ActionView::Base, the built-in helper
   * modules, ERB::Util and the helper named inside the group, then includes each into the context.
   */
  private static void gatherModulesIncludedInHelperGroup(@Nullable RBlockCall exampleGroup, @NotNull RSpecExampleGroupContextSymbol contextSymbol) {
    List<Symbol> modulesToInclude = new ArrayList<Symbol>();

    Project project = contextSymbol.getProject();

    Symbol actionViewBase = findClassByFqn(project, "ActionView::Base");

    if (actionViewBase != null) {
      // Assumes the symbol resolved for ActionView::Base is a ClassModuleSymbol.
      ClassModuleSymbol base = (ClassModuleSymbol) actionViewBase;
      List<Symbol> includes = base.getIncludeSymbols(exampleGroup);

      for (Symbol include : includes) {
        FQN fqnPath = include.getFQNWithNesting();

        // Only an include whose nested name equals ActionView::Helpers exactly is kept; every
        // other include of ActionView::Base is skipped.
        if (ACTION_VIEW_HELPERS.equals(fqnPath)) {
          modulesToInclude.add(include);
        }
      }
    }

    List<Symbol> builtInHelperModules = HelperSymbol.findBuiltInHelperModules(project, exampleGroup);

    modulesToInclude.addAll(builtInHelperModules);

    Symbol erbUtilsModule = findModuleByFqn(project, "ERB::Util");

    if (erbUtilsModule != null) {
      modulesToInclude.add(erbUtilsModule);
    }

    // The explicitly named helper can only be found when the group PSI is given; with a null group
    // only the generic helper modules are added.
    if (exampleGroup != null) {
      String helperModuleFqn = RSpecSymbolProvider.getHelperSpecifiedByHelperNameCall(exampleGroup);

      if (helperModuleFqn != null) {
        Symbol helperModuleSymbol = findModuleByFqn(project, helperModuleFqn);

        if (helperModuleSymbol != null) {
          modulesToInclude.add(helperModuleSymbol);
        }
      }
    }

    for (Symbol symbol : modulesToInclude) {
      contextSymbol.addImplicitInclude(symbol);
    }
  }

  /**
   * Parses the "::"-separated path into an FQN and looks it up as a module; null when absent.
   */
  @Nullable
  private static Symbol findModuleByFqn(Project project, String moduleFqnPath) {
    return SymbolUtil.findConstantByFQN(project, Type.MODULE, FQN.Builder.fromString(moduleFqnPath), null);
  }

  /**
   * Same lookup as findModuleByFqn but filtered to classes.
   */
  @Nullable
  private static Symbol findClassByFqn(Project project, String moduleFqnPath) {
    return SymbolUtil.findConstantByFQN(project, Type.CLASS, FQN.Builder.fromString(moduleFqnPath), null);
  }
}
