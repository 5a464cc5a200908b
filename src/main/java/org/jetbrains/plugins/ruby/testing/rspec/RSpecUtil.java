/*
 * Detects whether RSpec is available to a module or project, recognises spec files, and classifies
 * and names RSpec calls in the Ruby PSI tree. Static sets of call short names (for textual
 * matching) and of fully qualified method names (for resolved matching) feed the is*Call
 * predicates and the scope checks delegated to RubyPsiInterpreter. The attached gem's version
 * decides between RSpec 1.x and later behaviour, which changes the executable that is launched and
 * how nested group names are joined. determineCurrentExampleName walks outward from an element to
 * build a "group example" name, while collectAllExamplesFrom walks inward through collectChildren
 * to list example calls. The class holds only static constants and keeps no per-call state.
 */
package org.jetbrains.plugins.ruby.testing.rspec;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators.RBlockCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.testing.BddTestsUtil;
import org.jetbrains.plugins.ruby.testing.rspec.codeInsight.RSpecCallTypeProvider;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

/**
 * Static-only helper; the private constructor blocks instantiation.
 */
public class RSpecUtil {

  // prefixes a short call name with the "RSpec." namespace
  private static final Function<String, String> APPEND_RSPEC = name -> "RSpec." + name;

  /**
   * Gem names are also wrapped in one-element arrays below because the GemUtil checks take arrays
   * of names.
   */
  @NonNls
  public static final String RSPEC_GEM_NAME = "rspec";
  @NonNls
  public static final String RSPEC2_CORE_GEM_NAME = "rspec-core";
  /**
   * isRSpecSupportEnabled passes the array below as both the gem names and the plugin names.
   */
  @NonNls
  private static final String[] RSPEC2_CORE_GEM_NAMES = {RSPEC2_CORE_GEM_NAME};
  @NonNls
  private static final String[] RSPEC_GEM_NAMES = {RSPEC_GEM_NAME};
  @NonNls
  public static final String RSPEC_RAILS_GEM_NAME = "rspec-rails";
  @NonNls
  private static final String[] RSPEC_RAILS_GEM_NAMES = {RSPEC_RAILS_GEM_NAME};

  /**
   * Both rspec-rails plugin spellings are grouped in RSPEC_RAILS_PLUGIN_NAMES, so a plugin under
   * either name counts.
   */
  @NonNls
  private static final String RSPEC_RAILS_PLUGIN_NAME = "rspec-rails";
  @NonNls
  private static final String RSPEC_RAILS_PLUGIN_OLD_NAME = "rspec_on_rails";
  @NonNls
  public static final String SPECS_FOLDER = "spec";
  @NonNls
  public static final String SPEC_TEST_FILE_SUFFIX = "_spec.rb";

  /**
   * getRSpecGemExecutablePath picks this name for 2.x and later, and the "spec" name below for
   * 1.x.
   */
  @NonNls
  private static final String RSPEC_GEM_EXECUTABLE = "rspec";
  @NonNls
  public static final String RSPEC_GEM_EXECUTABLE_API_1x = "spec";

  /**
   * Member of SUBJECT_FQNS together with the 1.x, 2.0.0 and 2.9.0 forms declared further down.
   */
  @NonNls
  private static final String SUBJECT_FQN = "RSpec::Core::MemoizedHelpers.subject";

  @NonNls
  private static final String CALL_EXAMPLE_FQN = "RSpec::Core::ExampleGroup.example";
  @NonNls
  private static final String CALL_SPECIFY_FQN = "RSpec::Core::ExampleGroup.specify";
  @NonNls
  private static final String CALL_IT_FQN = "RSpec::Core::ExampleGroup.it";
  @NonNls
  private static final String CALL_ITS_FQN = "RSpec::Core::Subject::ExampleGroupMethods.its";

  @NonNls
  private static final String CALL_PENDING_FQN = "RSpec::Core::ExampleGroup.pending";
  @NonNls
  private static final String CALL_FOCUSED_FQN = "RSpec::Core::ExampleGroup.focused";

  @NonNls
  private static final String SUBJECT_FQN_API_2_0_0 = "RSpec::Core::Subject.subject";

  // changed since rspec 2.9.0
  @NonNls
  private static final String SUBJECT_FQN_API_2_9_0 = "RSpec::Core::Subject::ExampleMethods.subject";



  @NonNls
  private static final String CALL_EXAMPLE_FQN_API_1x = "Spec::Example::ExampleGroupMethods.example";
  @NonNls
  private static final String CALL_XEXAMPLE_FQN_API_1x = "Spec::Example::ExampleGroupMethods.xexample";
  @NonNls
  private static final String CALL_SPECIFY_FQN_API_1x = "Spec::Example::ExampleGroupMethods.specify";
  @NonNls
  private static final String CALL_XSPECIFY_FQN_API_1x = "Spec::Example::ExampleGroupMethods.xspecify";

  @NonNls
  private static final String CALL_IT_FQN_API_1X = "Spec::Example::ExampleGroupMethods.it";
  @NonNls
  private static final String CALL_XIT_FQN_API_1X = "Spec::Example::ExampleGroupMethods.xit";

  // see @RSpec::Core::ExampleGroup#described_class description
  @NonNls
  private static final String DESCRIBED_CLASS_FQN_API_1X = "Spec::Example::ExampleMethods.described_class";

  @NonNls
  private static final String CALL_DESCRIBE_FQN = "RSpec::Core::ObjectExtensions.describe";
  @NonNls
  private static final String CALL_DESCRIBE_FQN_API_1x = "Spec::DSL::Main.describe";
  @NonNls
  private static final String CALL_DESCRIBE_FQN_OLD_API = "Spec::Extensions::Main.describe";

  @NonNls
  private static final String CALL_DESCRIBE_FQN_INTERNAL_API = "RSpec::Core::ExampleGroup.describe";
  @NonNls
  private static final String CALL_DESCRIBE_FQN_INTERNAL_API_1x = "Spec::Example::ExampleGroupMethods.describe";

  @NonNls
  private static final String SUBJECT_FQN_API_1X = "Spec::Example::Subject::ExampleMethods.subject";

  /**
   * Matched against a call's command text, without resolving which method the call reaches.
   */
  @NonNls
  private static final Set<String> CALL_DESCRIBE_SHORT_NAMES = newSet("feature", "describe", "context", "shared_examples", "shared_context");
  /**
   * Built by prefixing each name above with "RSpec.", so "context" gives "RSpec.context"; both
   * sets are merged into the group-call sets further down.
   */
  @NonNls
  private static final Set<String> RSPEC3_CALL_DESCRIBE_SHORT_NAMES = newSet(Collections2.transform(CALL_DESCRIBE_SHORT_NAMES, APPEND_RSPEC));

  /**
   * "pending" is also in CALL_PENDING_EXAMPLE_GROUP_SHORT_NAMES, so a call named pending counts as
   * an example and isPendingExampleCall reports it pending.
   */
  @NonNls
  private static final Set<String> CALL_IT_SHORT_NAMES = newSet("it", "scenario", "example", "specify", "pending", "focused");
  @NonNls
  private static final Set<String> CALL_ITS_SHORT_NAMES = newSet("its");
  /**
   * isExampleCall accepts these disabled forms, but isPendingExampleCall always returns false for
   * them.
   */
  @NonNls
  private static final Set<String> CALL_IT_DISABLED_SHORT_NAMES = newSet("xit", "xexample", "xspecify");
  @NonNls
  private static final Set<String> CALL_PENDING_EXAMPLE_GROUP_SHORT_NAMES = newSet("pending");
  @NonNls
  private static final Set<String> CALL_EXAMPLE_BEFORE_AFTER_SHORT_NAMES = newSet("before", "after", "setup", "teardown", "append_before", "prepend_after");
  @NonNls
  private static final Set<String> CALL_SHARED_EXAMPLE_GROUP_NAMES = newSet("shared_examples_for", "share_examples_for", "share_as");
  @NonNls
  private static final Set<String> CALL_SHARED_EXAMPLE_GROUP_REF_NAMES = newSet("it_should_behave_like", "it_behaves_like", "include_examples", "include_context");

  public static final String LET_CALL_NAME = "let";
  public static final String LET_BEFORE_CALL_NAME = "let!";
  public static final String SUBJECT_CALL_NAME = "subject";
  /**
   * The let, let! and subject names whose blocks isProbablyInDefiningCallScope looks for.
   */
  private static final Set<String> CALL_DEFINING_NAMES = newSet(LET_CALL_NAME, LET_BEFORE_CALL_NAME, SUBJECT_CALL_NAME);


  /**
   * Holds the same names as EXAMPLE_GROUPS_CALLS_SHORT_NAMES; it is passed together with
   * INSTANCE_CONTEXT_CALLS to the covering-scope lookups.
   */
  @NonNls
  public static final Set<String> CLASS_CONTEXT_CALLS = newSet(CALL_DESCRIBE_SHORT_NAMES, RSPEC3_CALL_DESCRIBE_SHORT_NAMES);
  /**
   * Union of the example, disabled example, hook, its, shared-group definition, shared-group
   * reference and defining call names.
   */
  @NonNls
  public static final Set<String> INSTANCE_CONTEXT_CALLS = newSet(CALL_IT_SHORT_NAMES, CALL_IT_DISABLED_SHORT_NAMES, CALL_EXAMPLE_BEFORE_AFTER_SHORT_NAMES, CALL_ITS_SHORT_NAMES,
      CALL_SHARED_EXAMPLE_GROUP_NAMES, CALL_SHARED_EXAMPLE_GROUP_REF_NAMES, CALL_DEFINING_NAMES);


  // internal names
  private static final FQN RSPEC_SUPPORT_MARKER = FQN.Builder.fromString("RSpec::Core::ExampleGroup");
  /**
   * Marker FQNs: whether a class or module with such a name resolves in the project decides
   * whether that RSpec flavour is treated as loaded.
   */
  private static final FQN RSPEC_SUPPORT_MARKER_API_1x = FQN.Builder.fromString("Spec::Example::ExampleGroup");
  private static final FQN TUNIT_RSPEC_SUPPORT_MARKER = FQN.Builder.fromString("Spec::Test::Unit");
  private static final FQN RSPEC_RAILS_SUPPORT_MARKER = FQN.Builder.fromString("RSpec::Rails");
  private static final FQN RSPEC_RAILS_SUPPORT_MARKER_1x = FQN.Builder.fromString("Spec::Rails::Example");

  // a group part starting with whitespace, ".", "#" or "::" is joined to the previous part without a space
  private static final Pattern GROUP_JOIN_RULE_PATTERN = Pattern.compile("^(\\s|\\.|#|::)");

  /**
   * Command text looked for among the top-level statements of an example body.
   */
  private static final String PENDING_CALL = "pending";

  private static final String[] RSPEC_PLUGIN_NAMES = {"rspec"};
  private static final String[] RSPEC_RAILS_PLUGIN_NAMES = {RSPEC_RAILS_PLUGIN_NAME, RSPEC_RAILS_PLUGIN_OLD_NAME};

  /**
   * Full paths of the 2.x-and-later and the 1.x ExampleGroup classes.
   */
  public static final Set<String> RSPEC_SUPPORT_MARKERS = newSet(RSPEC_SUPPORT_MARKER.getFullPath(),
      RSPEC_SUPPORT_MARKER_API_1x.getFullPath());

  /**
   * "pending" sits in two of the merged sets; the merge keeps a single entry for it.
   */
  private static final Set<String> EXAMPLE_CALLS_SHORT_NAMES = newSet(CALL_IT_SHORT_NAMES, CALL_IT_DISABLED_SHORT_NAMES, CALL_ITS_SHORT_NAMES, CALL_PENDING_EXAMPLE_GROUP_SHORT_NAMES);
  /**
   * Array copies for the BddTestsUtil builders, whose constructors take String arrays.
   */
  private static final String[] EXAMPLE_CALLS_SHORT_NAMES_ARR = ArrayUtilRt.toStringArray(EXAMPLE_CALLS_SHORT_NAMES);
  private static final Set<String> EXAMPLE_GROUPS_CALLS_SHORT_NAMES = newSet(CALL_DESCRIBE_SHORT_NAMES, RSPEC3_CALL_DESCRIBE_SHORT_NAMES);
  private static final String[] EXAMPLE_GROUPS_CALLS_SHORT_NAMES_ARR = ArrayUtilRt.toStringArray(EXAMPLE_GROUPS_CALLS_SHORT_NAMES);

  /**
   * Resolved method FQNs of example-defining calls across RSpec versions; isInExampleScope checks
   * these instead of short names.
   */
  private static final Set<String> EXAMPLES_CALLS_FQNS = newSet(
      "RSpec::Its.its",
      "RSpec::Core::MemoizedHelpers::ClassMethods.its",
      CALL_ITS_FQN,
      CALL_EXAMPLE_FQN,
      CALL_SPECIFY_FQN,
      CALL_IT_FQN,

      CALL_PENDING_FQN,
      CALL_FOCUSED_FQN,

      // rspec 1.x names
      CALL_EXAMPLE_FQN_API_1x,
      CALL_XEXAMPLE_FQN_API_1x,
      CALL_SPECIFY_FQN_API_1x,
      CALL_XSPECIFY_FQN_API_1x,
      CALL_IT_FQN_API_1X,
      CALL_XIT_FQN_API_1X
  );

  // for rspec 1x: "Spec::Example::Subject::ExampleMethods.subject"
  // for rspec 2x: "RSpec::Core::Subject.subject" or "RSpec::Core::Subject::ExampleMethods.subject"
  public static final Set<String> SUBJECT_FQNS = newSet(
      SUBJECT_FQN,
      SUBJECT_FQN_API_1X,
      SUBJECT_FQN_API_2_0_0, SUBJECT_FQN_API_2_9_0);

  /**
   * Resolved FQNs of describe for the top-level, old, internal and 1.x APIs.
   */
  private static final Set<String> EXAMPLE_GROUPS_CALLS_FQNS = newSet(
      CALL_DESCRIBE_FQN,
      CALL_DESCRIBE_FQN_API_1x,
      CALL_DESCRIBE_FQN_OLD_API,
      CALL_DESCRIBE_FQN_INTERNAL_API,
      CALL_DESCRIBE_FQN_INTERNAL_API_1x
  );

  public static final String GENERATORS_R30_PREFIX = "rspec:";
  /**
   * Versions below this beta are treated as RSpec 1.x by isRSpec1x; the beta itself already counts
   * as 2.x.
   */
  public static final String RSPEC2_GEM_FIRST_BETA_VERSION = "2.0.0.beta.1";
  public static final String RSPEC3_GEM_FIRST_BETA_VERSION = "3.0.0.beta.1";
  public static final String RSPEC_RAILS_36_GEM_FIRST_BETA_VERSION = "3.6.0.beta.1";

  /**
   * Paths relative to the Rails app root, checked by isRSpecRailsSupportInstalledInRailsProject.
   */
  public static final String RSPEC_RAILS_MARKER_SCRIPT = "spec/spec_helper.rb";
  public static final String RSPEC3_RAILS_MARKER_SCRIPT = "spec/rails_helper.rb";

  private RSpecUtil() {
  }

  /**
   * Plain string concatenation, so it works the same for a file path or a URL: "/app" gives
   * "/app/spec".
   */
  @NotNull
  public static String getRailsSpecFolderPathOrUrl(@NotNull String railsAppRootPathOrUlr) {
    return railsAppRootPathOrUlr + '/' + SPECS_FOLDER;
  }

  /**
   * Either marker script is enough, so an app that has only rails_helper.rb still counts as having
   * RSpec Rails support.
   */
  public static boolean isRSpecRailsSupportInstalledInRailsProject(@NotNull String rorAppHomeDirUrl) {
    return RailsUtil.getPathIfFileExists(rorAppHomeDirUrl, RSPEC_RAILS_MARKER_SCRIPT) != null ||
        RailsUtil.getPathIfFileExists(rorAppHomeDirUrl, RSPEC3_RAILS_MARKER_SCRIPT) != null;
  }

  /**
   * Checks run short-circuited in order: the rspec gem or plugin, rspec-rails, rspec-core, then
   * the Rails-gated rspec-rails check; the first true result wins.
   */
  public static boolean isRSpecSupportEnabled(@NotNull Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, RSPEC_GEM_NAMES, RSPEC_PLUGIN_NAMES) ||
        GemUtil.isGemOrRailsPluginSupportEnabled(module, RSPEC_RAILS_GEM_NAMES, RSPEC_RAILS_PLUGIN_NAMES) ||
        GemUtil.isGemOrRailsPluginSupportEnabled(module, RSPEC2_CORE_GEM_NAMES, RSPEC2_CORE_GEM_NAMES) ||
        isRSpecRailsSupportEnabled(module);
  }

  /**
   * Without the Rails facet the answer is false even when the rspec-rails gem is attached.
   */
  public static boolean isRSpecRailsSupportEnabled(@NotNull Module module) {
    if (!RailsFacetUtil.hasRailsSupport(module)) return false;

    return GemUtil.isGemOrRailsPluginSupportEnabled(module, RSPEC_RAILS_GEM_NAMES, RSPEC_RAILS_PLUGIN_NAMES);
  }

  /**
   * Same facet gate, but the gem check also consults the given SDK instead of the module's
   * attached gems alone.
   */
  public static boolean isRSpecRailsSupportProbablyEnabled(@NotNull Module module, @NotNull Sdk sdk) {
    if (!RailsFacetUtil.hasRailsSupport(module)) return false;

    return GemUtil.isGemOrRailsPluginSupportProbablyEnabled(module, sdk, RSPEC_RAILS_GEM_NAMES, RSPEC_RAILS_PLUGIN_NAMES);
  }

  /**
   * The file-name test runs first, so the project-wide marker lookup happens only for *_spec.rb
   * files.
   */
  public static boolean isRSpecTestFile(Project project, @Nullable VirtualFile file) {
    if (!isFileWithRSpecTestFileName(file)) {
      return false;
    } else {
      return isRSpecSupportLoaded(project);
    }
  }

  /**
   * A PsiFile with no VirtualFile, or whose name is not a valid Test::Unit name, is rejected
   * before any symbol lookup.
   */
  public static boolean isTestUnitWithRSpecFile(Project project, @NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile != null && TestUnitUtil.isFileWithValidTestUnitFileName(virtualFile)) {
      return isTestUnitWithRSpecSupportLoaded(project, file);
    } else {
      return false;
    }
  }

  /**
   * Both the RSpec core marker class and the Spec::Test::Unit module must resolve; the module is
   * looked up from invocationPoint, which may be null.
   */
  public static boolean isTestUnitWithRSpecSupportLoaded(Project project, @Nullable PsiFile invocationPoint) {
    return isRSpecSupportLoaded(project)
        &&
        RubyFQNUtil.findContainerByFQN(project, Type.MODULE.asSet(), TUNIT_RSPEC_SUPPORT_MARKER, invocationPoint) instanceof RModule;
  }

  /**
   * Like isRSpecTestFile, but instead of the core marker it requires an RSpec Rails marker module
   * to resolve.
   */
  public static boolean isRSpecRailsTestFile(Project project, @Nullable VirtualFile file) {
    if (!isFileWithRSpecTestFileName(file)) {
      return false;
    } else {
      return isRSpecRailsSupportLoaded(project);
    }
  }

  /**
   * Example: "user_spec.rb" matches, while "userspec.rb" and a directory named "x_spec.rb" do not.
   */
  public static boolean isFileWithRSpecTestFileName(@Nullable VirtualFile file) {
    return file != null && !file.isDirectory() && file.getName().endsWith(SPEC_TEST_FILE_SUFFIX);
  }

  /**
   * Substring test on the path, so "/p/spec/models/a.rb" and "/p/lib/spec/x.rb" match, but
   * "/p/spec" itself and "/p/myspec/a.rb" do not.
   */
  public static boolean underSpecDirectory(@Nullable VirtualFile file) {
    return file != null && file.getPath().contains("/spec/");
  }

  /**
   * A Rails script named "spec" takes precedence; otherwise the executable comes from the chosen
   * SDK's rspec gem. Returns null when no SDK can be chosen or no rspec gem is found.
   */
  @Nullable
  public static String determinePreferredSpecExecutablePath(@Nullable Module module, @Nullable Sdk alternativeSdk, @Nullable String forceRSpeGemVersion) {
    // check that spec was created by rspec-rails generator
    if (module != null && RailsFacetUtil.hasRailsSupport(module)) {
      String specCreatedByGenerator = RailsUtil.getRailsScriptExecutablePath(module, SPECS_FOLDER);
      if (specCreatedByGenerator != null) {
        return specCreatedByGenerator;
      }
    }

    // An explicit alternativeSdk wins; otherwise the module's Ruby SDK is used, and with neither a
    // module nor an alternative SDK the result is null.
    Sdk sdk = alternativeSdk == null ? module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null : alternativeSdk;

    if (sdk != null) {
      return getRSpecGemExecutablePath(module, sdk, forceRSpeGemVersion);
    }

    return null;
  }

  /**
   * Joins the group names with the example name, e.g. describe Foo, context "when empty", it
   * "works" gives "Foo when empty works", or returns null when BddTestsUtil cannot gather them.
   * The attached gem's version, possibly null, steers how group parts are glued, and
   * forExamplesFilter only affects its examples.
   */
  @Nullable
  public static String determineCurrentExampleName(@NotNull PsiElement psiElement, final boolean forExamplesFilter) {
    final GemInfo rSpecGem = getAttachedRSpecGem(ModuleUtilCore.findModuleForPsiElement(psiElement));
    final String rspecVersion = rSpecGem != null ? rSpecGem.getVersion() : null;

    // Overrides how group parts are joined: parts arrive innermost first, so the outermost group
    // sits at the last index and the loop walks toward index 0.
    BddTestsUtil.GroupNameBuilder groupNameBuilder = new BddTestsUtil.GroupNameBuilder(EXAMPLE_GROUPS_CALLS_SHORT_NAMES_ARR) {
      @NotNull
      @Override
      public String getFullGroupName() {
        StringBuilder buff = new StringBuilder();

        List<? extends RPsiElement> partsInReversedOrder = getPartsInReversedOrder();

        int size = partsInReversedOrder.size();
        if (size > 0) {

          RPsiElement firstPart = partsInReversedOrder.get(size - 1);

          String text = getArgText(firstPart);
          if (text != null) {
            // A top-level constant reference such as describe ::Foo contributes "Foo", dropping
            // the leading "::".
            if (text.startsWith("::") && firstPart instanceof RTopConstReference) {
              buff.append(text.substring(2));
            } else {
              buff.append(text);
            }
          }
        }

        // Each inner part is joined with a space unless isMethodDescriptionAfterModule says to
        // glue it, e.g. describe Foo then describe "#bar" gives "Foo#bar".
        for (int i = size - 2; i >= 0; i--) {
          String part = getArgText(partsInReversedOrder.get(i));
          if (part != null) {
            if (!isMethodDescriptionAfterModule(part, partsInReversedOrder.get(i + 1), rspecVersion)) {
              buff.append(' ');
            }
            buff.append(part);
          }
        }

        return buff.toString();
      }
    };

    // Registers an extra handler for its calls after the default ones; it sets the example name
    // from determineItsExampleFullName.
    BddTestsUtil.ExampleNameBuilder exampleNameBuilder = new BddTestsUtil.ExampleNameBuilder(EXAMPLE_CALLS_SHORT_NAMES_ARR) {
      @Override
      public void register(@NotNull RubyPsiInterpreter interpreter) {
        super.register(interpreter);

        interpreter.registerCallable(new PsiCallable() {
          @Override
          public void processCall(RCallArguments arguments) {
            PsiElement callElement = arguments.getRCallElement();

            // If the its call has no block call around it, the example name becomes an empty
            // string rather than null.
            RBlockCall blockCall = callElement instanceof RPsiElement ? RBlockCallNavigator.getByCall((RPsiElement) callElement) : null;
            //noinspection ConstantConditions
            myExampleShortName = StringUtil.notNullize(blockCall != null ? determineItsExampleFullName(blockCall, forExamplesFilter) : null);
          }
        }, ArrayUtilRt.toStringArray(CALL_ITS_SHORT_NAMES));
      }
    };

    // The gather step fills both builders by walking from psiElement; on failure no partial name
    // is returned.
    boolean success = BddTestsUtil.gatherGroupsAndExampleNames(psiElement, groupNameBuilder, exampleNameBuilder);
    if (!success){
      return null;
    }

    StringBuilder buff = new StringBuilder();
    buff.append(groupNameBuilder.getFullGroupName());
    String exampleShortName = exampleNameBuilder.getExampleShortName();
    // When the example builder found no example name, the result is the group name alone.
    if (exampleShortName != null) {
      buff.append(' ').append(exampleShortName);
    }

    return buff.toString();
  }

  /**
   * Decides whether part is glued to the previous group text without a space. For RSpec above
   * 2.12.0 this only happens when the enclosing part is a constant, a constant path or a top-level
   * constant reference; otherwise the leading whitespace, ".", "#" or "::" test alone decides.
   * Example: version "3.1.0" with enclosing string "Stack" and part "#push" gives false, so a
   * space is inserted; with enclosing constant Stack it gives true.
   */
  private static boolean isMethodDescriptionAfterModule(@NotNull String part,
                                                        @NotNull RPsiElement parent,
                                                        @Nullable String rspecVersion) {
    // for rspec versions after 2.12.0 behavior was changed
    if (VersionComparatorUtil.compare(rspecVersion, "2.12.0") > 0 &&
        // "." & "#" rules not applicable for constants
        !(parent instanceof RConstant) &&
        !(parent instanceof RColonReference) &&
        !(parent instanceof RTopConstReference)
        ) {
      return false;
    }

    return GROUP_JOIN_RULE_PATTERN.matcher(part).find();
  }

  /**
   * Names an its example from its single argument, unwrapping a one-element array so its([:size])
   * is named like its(:size). With any other argument count the name part is null. In filter mode
   * only the argument text is returned; otherwise the matcher text from the block's last statement
   * is appended after a space.
   */
  @Nullable
  public static String determineItsExampleFullName(@NotNull final RBlockCall blockCall, boolean forExamplesFilter) {
    RPossibleCall rCall = blockCall.getCall();
    if (!(rCall instanceof RCall)) {
      return null;
    }

    List<RPsiElement> argsList = ((RCall) rCall).getArguments();
    String fakeExGroupName = null;

    if (argsList.size() == 1) {
      // like :name
      RPsiElement arg = argsList.get(0);
      if (arg instanceof RArray) {
        List<RPsiElement> arrayArgs = ((RArray) arg).getElements();
        if (arrayArgs.size() == 1) {
          // like [:name]
          arg = arrayArgs.get(0);
        }
      }

      fakeExGroupName = RubyPsiUtil.getElementText(arg);
    }

    String matcherName = determineItsExampleMatcherName(blockCall);

    // should be unique for different matchers with same RSpec :its name arguments
    return forExamplesFilter ? fakeExGroupName : fakeExGroupName + (matcherName != null ? " " + matcherName : "");
  }

  /**
   * Resolves calls against the FQN sets, unlike the isProbably* checks below, which compare only
   * command short names.
   */
  public static boolean isInExampleScope(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.isInResolvableCallScope(psiElement, EXAMPLES_CALLS_FQNS, EXAMPLE_GROUPS_CALLS_FQNS);
  }

  public static boolean isProbablyInExampleScope(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, EXAMPLE_CALLS_SHORT_NAMES, EXAMPLE_GROUPS_CALLS_SHORT_NAMES);
  }

  public static boolean isProbablyInInstanceContextScope(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, INSTANCE_CONTEXT_CALLS, EXAMPLE_GROUPS_CALLS_SHORT_NAMES);
  }

  public static boolean isProbablyInExampleGroupScope(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, EXAMPLE_GROUPS_CALLS_SHORT_NAMES, EXAMPLE_CALLS_SHORT_NAMES);
  }

  public static boolean isProbablyInDefiningCallScope(@NotNull final PsiElement psiElement) {
    return RubyPsiInterpreter.isInCallScope(psiElement, CALL_DEFINING_NAMES, EXAMPLE_CALLS_SHORT_NAMES);
  }

  /**
   * Only block calls qualify, so a describe with no block is not a group; both the "context" and
   * the "RSpec.context" forms are accepted.
   */
  public static boolean isExampleGroupCall(@NotNull RPossibleCall call) {
    if (!(call instanceof RBlockCall)) {
      return false;
    }

    String name = call.getCommand();

    return name != null && (CALL_DESCRIBE_SHORT_NAMES.contains(name) || RSPEC3_CALL_DESCRIBE_SHORT_NAMES.contains(name));
  }

  /**
   * No block is required here, unlike the group and hook checks, so a bare it "does x" counts as
   * an example.
   */
  public static boolean isExampleCall(@NotNull RPossibleCall call) {
    String name = call.getCommand();
    return name != null && (CALL_IT_SHORT_NAMES.contains(name) || CALL_IT_DISABLED_SHORT_NAMES.contains(name) || CALL_ITS_SHORT_NAMES.contains(name));
  }

  public static boolean isDisabledExampleCall(@NotNull RPossibleCall call) {
    String name = call.getCommand();
    return name != null && CALL_IT_DISABLED_SHORT_NAMES.contains(name);
  }

  public static boolean isExampleBeforeAfterCall(@NotNull RPossibleCall call) {
    if (!(call instanceof RBlockCall)) {
      return false;
    }

    String name = call.getCommand();

    return name != null && CALL_EXAMPLE_BEFORE_AFTER_SHORT_NAMES.contains(name);
  }

  public static boolean isSharedExampleGroup(@NotNull RPossibleCall call) {
    if (!(call instanceof RBlockCall)) {
      return false;
    }

    String name = call.getCommand();

    return name != null && CALL_SHARED_EXAMPLE_GROUP_NAMES.contains(name);
  }

  public static boolean isSharedGroupRef(@NotNull RPossibleCall call) {
    String name = call.getCommand();

    return name != null && CALL_SHARED_EXAMPLE_GROUP_REF_NAMES.contains(name);
  }

  public static boolean isExampleSubjectCall(@NotNull RPossibleCall call) {
    String name = call.getCommand();
    return name != null && CALL_ITS_SHORT_NAMES.contains(name);
  }

  /**
   * Disabled x-forms are never pending here. A call named pending is pending outright, an example
   * without a block is pending too, and otherwise its block body is scanned.
   */
  public static boolean isPendingExampleCall(@NotNull RPossibleCall call) {
    if (!isExampleCall(call) || isDisabledExampleCall(call)) {
      return false;
    }

    String name = call.getCommand();
    if (name != null && CALL_PENDING_EXAMPLE_GROUP_SHORT_NAMES.contains(name)) {
      return true;
    }

    RBlockCall blockCall;
    if (call instanceof RBlockCall) {
      blockCall = (RBlockCall) call;
    } else {
      // A call that is not itself a block call is mapped to the block call it belongs to, if there
      // is one.
      blockCall = RBlockCallNavigator.getByCall(call);
    }

    if (blockCall == null) {
      return true;
    }

    RCodeBlock codeBlock = blockCall.getBlock();
    RCompoundStatement statement = codeBlock.getCompoundStatement();
    // Only direct children of the body are checked, as a block call, a plain call or a bare
    // identifier named pending, so a pending nested inside a conditional is not seen.
    final PsiElement[] children = statement.getChildren();
    for (PsiElement child : children) {
      if (child instanceof RBlockCall) {
        if (PENDING_CALL.equals(((RBlockCall) child).getCommand())) {
          return true;
        }
      } else if (child instanceof RCall) {
        if (PENDING_CALL.equals(((RCall) child).getCommand())) {
          return true;
        }
      } else if (child instanceof RIdentifier) {
        if (PENDING_CALL.equals(child.getText())) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Depth-first collection of example leaves only, with hooks excluded. An empty result is the
   * shared immutable empty list, so callers must not add to it.
   */
  @NotNull
  public static List<RPsiElement> collectAllExamplesFrom(@NotNull RPsiElement root) {
    List<RPsiElement> specExampleBlocks = new ArrayList<>();
    collectAllExamplesFrom(root, specExampleBlocks);

    return specExampleBlocks.size() > 0 ? specExampleBlocks : Collections.<RPsiElement>emptyList();
  }

  /**
   * The attached gem is preferred, then a search in the SDK. A non-empty forced version overrides
   * the gem's own version when choosing between 1.x and 2.x. Example: forced "1.3.2" launches
   * "spec" from the rspec gem, while "2.14.1", or no forced version with a 3.x gem, launches
   * "rspec" from rspec-core.
   */
  @Nullable
  private static String getRSpecGemExecutablePath(@Nullable Module module, @NotNull Sdk sdk, @Nullable String forceRSpeGemVersion) {
    GemInfo gemInfo = getAttachedRSpecGem(module);

    if (gemInfo == null) {
      gemInfo = GemSearchUtil.findGem(module, sdk, RSPEC_GEM_NAME, null);
    }

    if (gemInfo == null) {
      return null;
    }

    // StringUtil.isEmpty treats null and "" alike, so only a non-empty forced version overrides
    // the detected one.
    boolean isRSpec20 = StringUtil.isEmpty(forceRSpeGemVersion) ? !isRSpec1x(gemInfo.getVersion()) : !isRSpec1x(forceRSpeGemVersion);

    // rspec 1x -> spec, 2x -> rspec
    String rspecExecutableName = isRSpec20 ? RSPEC_GEM_EXECUTABLE : RSPEC_GEM_EXECUTABLE_API_1x;
    String gemWithRSpecExecutable = isRSpec20 ? RSPEC2_CORE_GEM_NAME : RSPEC_GEM_NAME;

    return RubyGemExecutionContext.getScriptPath(sdk, module, gemWithRSpecExecutable, rspecExecutableName);
  }

  /**
   * Prefers the rspec gem and falls back to rspec-core, so a module with only rspec-core still
   * reports a gem.
   */
  @Nullable
  public static GemInfo getAttachedRSpecGem(@Nullable Module module) {
    if (module == null) return null;

    GemInfo rspecGem = GemManager.findGem(module, RSPEC_GEM_NAME);

    return rspecGem != null ? rspecGem : GemManager.findGem(module, RSPEC2_CORE_GEM_NAME);
  }

  @Nullable
  public static GemInfo getAttachedRSpecRailsGem(@Nullable Module module) {
    if (module == null) return null;
    return GemManager.findGem(module, RSPEC_RAILS_GEM_NAME);
  }


  public static boolean isRSpec1xAttached(@Nullable Module module) {
    GemInfo rSpecGem = getAttachedRSpecGem(module);
    return rSpecGem != null && isRSpec1x(rSpecGem.getVersion());
  }

  /**
   * Example: "1.3.2" is 1.x, while "2.0.0.beta.1" and anything later is not.
   */
  private static boolean isRSpec1x(String version) {
    return VersionComparatorUtil.compare(version, RSPEC2_GEM_FIRST_BETA_VERSION) < 0;
  }

  public static boolean isRSpec2xGemAttached(@NotNull Module module) {
    GemInfo rSpecGem = getAttachedRSpecGem(module);
    return rSpecGem != null && !isRSpec1x(rSpecGem.getVersion());
  }

  private static boolean isAtLeastRSpec3x(String version) {
    return VersionComparatorUtil.compare(version, RSPEC3_GEM_FIRST_BETA_VERSION) >= 0;
  }

  /**
   * Looks up the marker class anywhere in the project, with no invocation point.
   */
  public static boolean isRSpec20SupportLoaded(Project project) {
    return RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), RSPEC_SUPPORT_MARKER, null) instanceof RClass;
  }

  public static boolean isRSpec1xSupportLoaded(Project project) {
    return RubyFQNUtil.findContainerByFQN(project, Type.CLASS.asSet(), RSPEC_SUPPORT_MARKER_API_1x, null) instanceof RClass;
  }

  public static boolean isRSpecSupportLoaded(Project project) {
    return isRSpec20SupportLoaded(project) || isRSpec1xSupportLoaded(project);
  }

  private static boolean isRSpecRailsSupportLoaded(Project project) {
    // Either the RSpec::Rails module or the 1.x Spec::Rails::Example module is enough.
    return RubyFQNUtil.findContainerByFQN(project, Type.MODULE.asSet(), RSPEC_RAILS_SUPPORT_MARKER, null) instanceof RModule
        || RubyFQNUtil.findContainerByFQN(project, Type.MODULE.asSet(), RSPEC_RAILS_SUPPORT_MARKER_1x, null) instanceof RModule;
  }

  /**
   * True for rspec-rails 3.6.0.beta.1 and above, e.g. "3.7.2"; false when rspec-rails is not
   * attached.
   */
  public static boolean isRailsRSpec36plusGemAttached(@NotNull Module module) {
    GemInfo gemInfo = getAttachedRSpecRailsGem(module);

    return gemInfo != null && VersionComparatorUtil.compare(gemInfo.getVersion(), RSPEC_RAILS_36_GEM_FIRST_BETA_VERSION) >= 0;
  }

  /**
   * Splits the direct children of one tree level into nodes to descend into and example-like
   * leaves. A group or shared-group block call contributes the calls and containers in its body;
   * any other RContainer contributes its top-level group calls and nested containers but no
   * examples; any other root adds nothing. RObjectClass elements are never collected as nodes.
   */
  public static void collectChildren(final RPsiElement root, final List<? super RPsiElement> nodeElements,
                                     final List<? super RPsiElement> exampleLikeElements, boolean allowOnlyExampleLeafs) {
    if (root instanceof RBlockCall) {
      RBlockCall blockCall = (RBlockCall) root;

      if (isExampleGroupCall(blockCall) || isSharedExampleGroup(blockCall)) {
        RCompoundStatement statement = blockCall.getBlock().getCompoundStatement();
        PsiElement[] children = statement.getChildren();
        for (PsiElement child : children) {
          if (child instanceof RPossibleCall) {
            RPossibleCall call = (RPossibleCall) child;
            if (!isExampleGroupCall(call) && !isSharedExampleGroup(call)) {
              // && binds tighter than ||, so hooks are added only when allowOnlyExampleLeafs is
              // false, while examples and shared-group references are always added.
              if (!allowOnlyExampleLeafs && isExampleBeforeAfterCall(call) || isExampleCall(call) || isSharedGroupRef(call)) {
                exampleLikeElements.add(call);
              }
            } else {
              nodeElements.add(call);
            }
          } else if (child instanceof RContainer && !(child instanceof RObjectClass)) {
            // collect non Class Context fqns
            nodeElements.add((RContainer) child);
          }
        }
      }
    } else if (root instanceof RContainer) {
      // collect example groups
      List<RPsiElement> statements = ((RContainer) root).getStatements();
      for (RPsiElement statement : statements) {
        if (statement instanceof RBlockCall) {
          RBlockCall childBlock = (RBlockCall) statement;
          if (isExampleGroupCall(childBlock) || isSharedExampleGroup(childBlock)) {
            nodeElements.add(statement);
          }
        } else if (statement instanceof RContainer && !(statement instanceof RObjectClass)) {
          nodeElements.add(statement);
        }
      }
    }
  }

  /**
   * Each level's leaves are added before recursing into its nodes, so a group's direct examples
   * come before those of its nested groups regardless of source order.
   */
  private static void collectAllExamplesFrom(@NotNull RPsiElement root, List<? super RPsiElement> specExampleBlocks) {
    final List<RPsiElement> nodes = new ArrayList<>();

    collectChildren(root, nodes, specExampleBlocks, true);

    for (RPsiElement node : nodes) {
      collectAllExamplesFrom(node, specExampleBlocks);
    }
  }

  /**
   * Delegates with the instance-context names first and the class-context names second;
   * getSimpleCoveringExampleGroupScope swaps the two sets.
   */
  @Nullable
  public static RPossibleCall getSimpleCoveringExampleOrBeforeAfterScope(@NotNull PsiElement psiElement) {
    return RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, INSTANCE_CONTEXT_CALLS, CLASS_CONTEXT_CALLS);
  }

  @Nullable
  public static RBlockCall getSimpleCoveringExampleGroupScope(@NotNull PsiElement psiElement) {
    RPossibleCall possibleCall = RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, CLASS_CONTEXT_CALLS, INSTANCE_CONTEXT_CALLS);
    if (possibleCall instanceof RBlockCall) {
      return (RBlockCall) possibleCall;
    }
    return null;
  }

  /**
   * Differs from getSimpleCoveringExampleGroupScope only in passing an empty set where that method
   * passes INSTANCE_CONTEXT_CALLS; a result that is not a block call is reported as null.
   */
  @Nullable
  public static RBlockCall getCoveringExampleGroupScope(@NotNull PsiElement psiElement) {
    RPossibleCall possibleCall = RubyPsiInterpreter.getSimpleCoveringCodeBlockScope(psiElement, CLASS_CONTEXT_CALLS, Collections.<String>emptySet());
    if (possibleCall instanceof RBlockCall) {
      return (RBlockCall) possibleCall;
    }
    return null;
  }

  @Nullable
  public static VirtualFile getRSpecLibFolder(Module module) {
    return GemUtil.getGemOrRailsPluginLibDir(module, RSPEC_GEM_NAME, RSPEC_PLUGIN_NAMES);
  }


  /**
   * Uses the text of the block's last statement with newlines and underscores turned into spaces,
   * e.g. "should be_empty" becomes "should be empty"; a block with no statements gives null.
   */
  @Nullable
  public static String determineItsExampleMatcherName(@Nullable RBlockCall itsBlockCall) {
    if (itsBlockCall == null) return null;

    RCompoundStatement cmpst = itsBlockCall.getBlock().getCompoundStatement();
    List<RPsiElement> statements = cmpst.getStatements();
    if (!statements.isEmpty()) {
      RPsiElement lastStatement = statements.get(statements.size() - 1);

      String text = lastStatement.getText();
      return text.replace("\n", " ").replace("_", " ");
    }

    return null;
  }

  /**
   * Varargs overload that returns an immutable set of the given names.
   */
  private static Set<String> newSet(@NotNull final String... strings) {
    return ContainerUtil.immutableSet(strings);
  }


  /**
   * Merges several sets into one read-only set; duplicates such as "pending" collapse into one
   * entry.
   */
  private static Set<String> newSet(@NotNull final Collection<String> ... collections) {
    HashSet<String> res = Sets.newHashSet();
    for (Collection<String> collection : collections) {
      res.addAll(collection);
    }
    return Collections.unmodifiableSet(res);
  }
  
  /**
   * UNKNOWN call types are rejected before their command name is read; only should and should_not
   * match.
   */
  public static boolean isShouldCall(RubyCallType<?> type){
    return type != RubyCallType.UNKNOWN &&
        ("should".equals(type.getCommandName()) || "should_not".equals(type.getCommandName()));
  }

  /**
   * Looks for the nearest enclosing call, not the call itself, and stops at a compound statement,
   * so it never reaches into an outer statement.
   */
  public static boolean underShouldCall(RCall call) {
    final RCall parent = PsiTreeUtil.getParentOfType(call, RCall.class, true, RCompoundStatement.class);
    return parent != null && isShouldCall(parent.getCallType());
  }

  /**
   * Accepts either a call or a symbol whose grandparent is a call, such as a symbol argument;
   * returns the call only if its type is exactly LET_CALL.
   */
  @Nullable
  public static RCall findLetCall(@NotNull PsiElement element) {
    RCall call;
    if (element instanceof RCall) {
      call = (RCall) element;
    } else if (element instanceof RSymbol) {
      if (!(element.getParent().getParent() instanceof RCall)) {
        return null;
      }
      call = (RCall) element.getParent().getParent();
    } else {
      return null;
    }
    return RSpecCallTypeProvider.LET_CALL == call.getCallType() ? call : null;
  }
}
