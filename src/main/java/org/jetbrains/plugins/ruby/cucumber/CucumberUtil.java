/*
 * Collects the static helpers that Ruby Cucumber support uses for several jobs: detecting whether
 * Cucumber is available in a module, locating the cucumber executable, and reading Ruby PSI around
 * step definitions and Gherkin steps. Gem and Rails checks go through GemUtil, GemSearchUtil and
 * RailsFacetUtil, and the gem version is checked against a fixed minimum. The step helpers rely on
 * getStepCall, which reduces an element to its enclosing Cucumber step call; naming, same-pattern
 * lookup and RubyCucumberStepReference build on it. Parameter types come from the Ruby
 * parameter-type index, are merged with the standard types, and are cached per project directory
 * until any PSI change.
 */
package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.lang.findUsages.DescriptiveNameUtil;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.MapParameterTypeManager;
import org.jetbrains.plugins.cucumber.ParameterTypeManager;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.cucumber.steps.CucumberStepsIndex;
import org.jetbrains.plugins.ruby.cucumber.ruby.CucumberParameterTypeCallType;
import org.jetbrains.plugins.ruby.cucumber.ruby.RubyCucumberCallType;
import org.jetbrains.plugins.ruby.cucumber.ruby.RubyCucumberParameterTypeData;
import org.jetbrains.plugins.ruby.cucumber.ruby.RubyCucumberParameterTypeIndex;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class CucumberUtil {

  @NonNls
  private static final String CUCUMBER_RAILS_SCRIPT_NAME = "cucumber";

  @NonNls
  public static final String CUCUMBER_GEM_NAME = "cucumber";

  @NonNls
  private static final String CUCUMBER_RAILS_GEM_NAME = "cucumber-rails";

  @NonNls
  private static final String[] CUCUMBER_GEM_NAMES = new String[] {"cucumber"};

  @NonNls
  private static final String[] CUCUMBER_RAILS_GEM_NAMES = new String[] {"cucumber-rails"};

  @NonNls
  private static final String[] CUCUMBER_RAILS_PLUGIN_NAMES = new String[] {"cucumber-rails"};

  @NonNls
  private static final String CUCUMBER_GEM_EXECUTABLE = "cucumber";

  @NonNls
  static final String CUCUMBER_OPTS_ENV_KEY = "CUCUMBER_OPTS";

  @NonNls
  public static final String INIT_GENERATOR_NAME = "cucumber";

  @NonNls
  public static final String INIT_GENERATOR_RAILS_3_NAME = "cucumber:install";

  @NonNls
  private static final String STEP_DEFINITIONS_DIR_NAME = "step_definitions";

  private static final String[] CUCUMBER_PLUGIN_NAMES = new String[] {"cucumber"};

  /**
   * Generator flags combined by getArguments: rspec or testunit is always chosen, capybara or
   * webrat is always chosen, and spork is optional.
   */
  private static final String GENERATOR_SPORK_OPTION = "--spork";
  private static final String GENERATOR_RSPEC_OPTION = "--rspec";
  private static final String GENERATOR_CAPYBARA_OPTION = "--capybara";
  private static final String GENERATOR_WEBRAT_OPTION = "--webrat";
  private static final String GENERATOR_TESTUNIT_OPTION = "--testunit";

  public static final String CUCUMBER_COLOR_MODE_OPTION = "--color";

  /**
   * getStepInvocation matches these case-sensitively against the call's command name, so "given"
   * or "Step" do not count as step invocations.
   */
  private static final List<String> CUCUMBER_STEP_PREFIXES = Arrays.asList("And", "Then", "When", "Given", "But", "step");

  private CucumberUtil() {
  }

  /**
   * Returns true if Cucumber script support is installed in Rails.
   * Also returns true if the Rails application home directory can't be determined.
   */
  public static boolean isCucumberScriptSupportInstalledInRailsProject(@NotNull Module module) {

    // If the Rails home URL cannot be found, the answer is true without looking for a script;
    // otherwise it depends on the generator-created cucumber script existing.
    final String appHomeDirPathUrl = RailsFacetUtil.getRailsAppHomeDirPathUrl(module);
    return appHomeDirPathUrl == null ||
           getRailsCucumberScriptExecutablePath(module) != null;
  }

  @Nullable
  private static String getRailsCucumberScriptExecutablePath(@NotNull Module module) {
    return RailsUtil.getRailsScriptExecutablePath(module, CUCUMBER_RAILS_SCRIPT_NAME);
  }

  /**
   * Checks if virtual file is a Cucumber steps definition file.
   * Is defined by an ancestor dir `step_definitions`.
   */
  public static boolean isStepDefinitionLikeFile(@Nullable VirtualFile file) {
    // A null or non-Ruby file returns false before any directory walk.
    if (RubyVirtualFileScanner.isRubyFile(file)) {
      return isFileUnderStepDefinitionsRoot(file);
    }
    return false;
  }

  private static boolean isFileUnderStepDefinitionsRoot(@NotNull VirtualFile file) {
    // The walk starts at the parent, so only directory names count:
    // features/step_definitions/web/nav.rb matches through its grandparent, while a file named
    // step_definitions does not.
    VirtualFile parent = file.getParent();
    while (parent != null) {
      if (STEP_DEFINITIONS_DIR_NAME.equals(parent.getName())) {
        return true;
      }
      parent = parent.getParent();
    }
    return false;
  }

  public static boolean isCucumberRailsSupportProbablyEnabled(@NotNull Module module, @NotNull Sdk sdk) {
    // Non-Rails modules return false without any gem lookup.
    if (!RailsFacetUtil.hasRailsSupport(module)) return false;

    return GemUtil.isGemOrRailsPluginSupportProbablyEnabled(module, sdk, CUCUMBER_RAILS_GEM_NAMES, CUCUMBER_RAILS_PLUGIN_NAMES);
  }

  public static boolean isCucumberSupportEnabled(@NotNull final Module module) {
    boolean supportEnabled = GemUtil.isGemOrRailsPluginSupportEnabled(module, CUCUMBER_GEM_NAMES, CUCUMBER_PLUGIN_NAMES);
    // The version check runs only when the cucumber gem is actually attached; if support is
    // enabled through a plugin and no gem is found, support stays enabled. Example: gem 0.3.6
    // compares below 0.3.7, so the result is false.
    if (supportEnabled) {
      GemInfo gemInfo = getAttachedCucumberGem(module);
      if (gemInfo != null) {
        return checkIfVersionIsSupported(gemInfo.getVersion());
      }
    }
    return supportEnabled;
  }

  @Nullable
  public static GemInfo getAttachedCucumberGem(@NotNull Module module) {
    return GemSearchUtil.findGemEx(module, CUCUMBER_GEM_NAME);
  }

  @Nullable
  public static GemInfo findLatestCucumberGemIn(@Nullable Module module, @Nullable final Sdk sdk) {
    // Without an SDK there is nowhere to search, so the result is null.
    return sdk == null ? null : GemSearchUtil.findGem(module, sdk, CUCUMBER_GEM_NAME);
  }

  public static boolean checkIfVersionIsSupported(String cucmberGemVersion) {
    // VersionComparatorUtil compares dotted versions part by part, so "0.10.0" counts as newer
    // than "0.3.7" even though it sorts lower as plain text.
    return VersionComparatorUtil.compare(cucmberGemVersion, getMinimalSupportedVersion()) >= 0;
  }

  public static String getMinimalSupportedVersion() {
    return "0.3.7";
  }

  @Nullable
  public static String determinePreferredCucumberExecutablePath(@Nullable Module module, @Nullable Sdk alternativeSdk) {
    // Rails-specific
    if (module != null && RailsFacetUtil.hasRailsSupport(module)) {
      // Search for cucumber script created by generator
      final String cucumberCreatedByGenerator = getRailsCucumberScriptExecutablePath(module);
      // A generator-created script in a Rails app takes precedence over any gem executable, even
      // when an alternative SDK was passed.
      if (cucumberCreatedByGenerator != null) {
        return cucumberCreatedByGenerator;
      }
    }

    // Use the alternative SDK or the module's SDK and return the corresponding gem executable
    final Sdk sdk = alternativeSdk == null ? (module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null) : alternativeSdk;
    // With neither a module nor an alternative SDK there is no SDK to look in, so the result is
    // null.
    if (sdk != null) {
      return getCucumberGemExecutablePath(module, sdk);
    }
    return null;
  }

  @Nullable
  private static String getCucumberGemExecutablePath(@Nullable Module module, @NotNull Sdk sdk) {
    return RubyGemExecutionContext.getScriptPath(sdk, module, CUCUMBER_GEM_NAME, CUCUMBER_GEM_EXECUTABLE);
  }

  /**
   * Builds the option string for the cucumber generator: rspec or testunit first, then the
   * optional --spork, then the driver. Example: (true, false, true) gives "--rspec --capybara",
   * and (false, true, false) gives "--testunit --spork --webrat".
   */
  public static String getArguments(boolean useRSpec, boolean useSpork, boolean capybaraBackend) {
    StringBuilder buf = new StringBuilder();
    buf.append (useRSpec ? GENERATOR_RSPEC_OPTION : GENERATOR_TESTUNIT_OPTION);

    if (useSpork) {
      buf.append(' ').append(GENERATOR_SPORK_OPTION);
    }

    buf.append(' ').append(capybaraBackend ? GENERATOR_CAPYBARA_OPTION : GENERATOR_WEBRAT_OPTION);
    return buf.toString();
  }

  @Nullable
  public static String determineCurrentScenarioName(@NotNull PsiElement element) {
    // The lookup is non-strict, so the element may itself be the steps holder.
    final GherkinStepsHolder parentScenario = PsiTreeUtil.getNonStrictParentOfType(element, GherkinStepsHolder.class);

    if (parentScenario == null) {
      return null;
    }

    // A background section is a steps holder too, but it yields null, just as an element outside
    // any holder does.
    return parentScenario instanceof GherkinScenario && ((GherkinScenario)parentScenario).isBackground()
           ? null
           : parentScenario.getScenarioName();
  }

  public static boolean isParameterTypeDeclaration(@Nullable PsiElement element) {
    if (!(element instanceof RCall)) return false;

    RCall call = (RCall)element;
    // The decision rests only on the call type resolved for the call, not on the method name text.
    return (call.getCallType() instanceof CucumberParameterTypeCallType);
  }

  public static boolean isCucumberStepDefinition(@Nullable PsiElement element) {
    // A do-block call wraps the actual step call, as in Given(/x/) do ... end, so it is unwrapped
    // before the type check.
    if (element instanceof RDoBlockCall) {
      element = ((RDoBlockCall)element).getCall();
    }
    if (element instanceof RCall) {
      final RCall call = (RCall)element;
      return (call.getCallType() instanceof RubyCucumberCallType);
    } else {
      return false;
    }
  }

  @Nullable
  public static String getStepNameFromStepCall(@NotNull PsiElement element) {
    // Step names come only from string or regexp literals; any other argument, such as a variable,
    // yields null.
    if (element instanceof RBaseString) {
      return ((RBaseString) element).getContent();
    }
    else if (element instanceof RRegexpLiteral) {
      return ((RRegexpLiteral)element).getContent();
    }
    else {
      return null;
    }
  }

  @Nullable
  public static String getCucumberStepDefinitionName(@Nullable PsiElement element) {
    // getStepCall accepts any element, so the null check that follows covers both the input and
    // the lookup result.
    final RCall call = getStepCall(element);

    if (element == null || call == null) return null;

    // When the step call heads a do block, the name is the descriptive name of the element's
    // parent; otherwise the literal text of the first argument becomes the name.
    if (call.getParent() instanceof RDoBlockCall) {
      // Step definition is a DoBlock call
      return getDescriptiveName(element.getParent());
    }

    final PsiElement parameter = call.getArguments().get(0);
    return getStepNameFromStepCall(parameter);
  }

  private static @NotNull String getDescriptiveName(@NotNull PsiElement element) {
    String res = DescriptiveNameUtil.getDescriptiveName(element);
    // Falls back to the presentation text when the descriptive name is empty, turning a null
    // presentable text into an empty string.
    if (res.isEmpty() && element instanceof NavigationItem) {
      ItemPresentation presentation = ((NavigationItem)element).getPresentation();
      if (presentation != null) return StringUtil.notNullize(presentation.getPresentableText());
    }
    return res;
  }

  @Nullable
  public static RCall getStepCall(@Nullable PsiElement element) {
    if (element instanceof RDoBlockCall) {
      element = ((RDoBlockCall)element).getCall();
    }

    // Only the element itself or its nearest RCall ancestor, found through stubs where available,
    // is checked. If that call is not a Cucumber step definition, the result is null rather than a
    // search further up.
    final RCall call = element instanceof RCall ? (RCall)element : PsiTreeUtil.getStubOrPsiParentOfType(element, RCall.class);
    if (call != null && call.getCallType() instanceof RubyCucumberCallType) {
      return call;
    }
    else {
      return null;
    }
  }

  /**
   * Returns the step invocation expression for PSI element.
   *
   * @param element the element for which step invocation is searched for.
   * @return step invocation call if exists, <code>null</code> otherwise.
   */
  @Nullable
  public static RCall getStepInvocation(PsiElement element) {
    // Only the nearest strict ancestor call is examined; if it is some other method nested inside
    // a step, the result is null instead of the outer step.
    final RCall call = PsiTreeUtil.getParentOfType(element, RCall.class);

    if (call == null || call.getArguments().size() < 1 || !CUCUMBER_STEP_PREFIXES.contains(call.getCommand())) {
      return null;
    }

    return call;
  }

  /**
   * Returns a list of step definitions that have the same pattern as a given step definition.
   *
   * @param stepDefinition step definition
   * @return list of step definitions having the same patterns
   */
  public static List<AbstractStepDefinition> getSameStepDefinitionList(@NotNull PsiElement stepDefinition) {
    // Elements outside any module get an empty list, because the index lookup is module-scoped.
    final Module module = ModuleUtilCore.findModuleForPsiElement(stepDefinition);

    if (module != null) {
      final RCall call = CucumberUtil.getStepCall(stepDefinition);

      // Only single-argument definitions whose pattern is a regexp literal are looked up; string
      // patterns or extra arguments fall through to a new empty list.
      if (call != null && call.getArguments().size() == 1) {
        final PsiElement patternElement = call.getArguments().get(0);

        if (patternElement instanceof RRegexpLiteral) {
          final RRegexpLiteral regexp = (RRegexpLiteral) patternElement;
          return CucumberStepsIndex.getInstance(call.getProject()).findStepDefinitionsByPattern(regexp.getContent(), module);
        }
      }
    }

    return new ArrayList<AbstractStepDefinition>();
  }

  public static ParameterTypeManager getAllParameterTypes(@NotNull Module module) {
    final Project project = module.getProject();
    final PsiManager manager = PsiManager.getInstance(project);
    // The result is cached on the PsiDirectory of the guessed project dir and dropped after any
    // PSI modification; without such a directory nothing is cached and the default manager is
    // returned.
    final VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
    final PsiDirectory psiDirectory = projectDir != null ? manager.findDirectory(projectDir) : null;
    return psiDirectory != null ?
           CachedValuesManager.getCachedValue(psiDirectory, () -> CachedValueProvider.Result.create(doGetAllParameterTypes(module),
                                                                                                    PsiModificationTracker.MODIFICATION_COUNT)) :
           MapParameterTypeManager.DEFAULT;
  }

  private static @NotNull MapParameterTypeManager doGetAllParameterTypes(@NotNull Module module) {
    final Map<String, String> resultMap = new HashMap<>();
    final Project project = module.getProject();
    final GlobalSearchScope scope = GlobalSearchScope.allScope(project);

    Collection<RCall> parameterTypeDeclarations =
      RubyCucumberParameterTypeIndex.getAllParameterTypeDeclarations(project, scope);

    // Null entries and calls of other types are skipped; when names repeat, the last declaration
    // iterated wins.
    for (RCall parameterTypeCall : parameterTypeDeclarations) {
      if (parameterTypeCall != null && parameterTypeCall.getCallType() instanceof CucumberParameterTypeCallType) {
        final CucumberParameterTypeCallType parameterTypeCallType
          = (CucumberParameterTypeCallType) parameterTypeCall.getCallType();
        final RubyCucumberParameterTypeData parameterTypeCallData
          = parameterTypeCallType.getCallData(parameterTypeCall);
        resultMap.put(parameterTypeCallData.getName(), parameterTypeCallData.getRegexp());
      }
    }

    // Standard types are added last, so they override a user declaration with the same name.
    resultMap.putAll(org.jetbrains.plugins.cucumber.CucumberUtil.STANDARD_PARAMETER_TYPES);

    return new MapParameterTypeManager(resultMap);
  }
}
