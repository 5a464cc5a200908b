/*
 * Decides, for each PSI leaf in a Gherkin file, whether to show a run gutter marker. Only the
 * Feature keyword or a scenario keyword qualifies, and only when the registered Cucumber producer
 * can fill a fresh template configuration from that element's location. The icon info itself comes
 * from the Ruby base contributor, using a line-based location URL. Features are flagged as groups.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.PsiLocation;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinLanguage;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;
import org.jetbrains.plugins.ruby.testing.RubyRunLineMarkerContributor;

/**
 * Adds a run marker icon near features and scenarios in feature files.
 *
 * @see BaseCucumberRunConfigurationProducer
 */
public class CucumberRunLineMarkerContributor extends RubyRunLineMarkerContributor {

  @Override
  @Nullable
  public RunLineMarkerContributor.Info getInfo(@NotNull PsiElement element) {
    // Markers attach only to leaf tokens, so a composite element such as a whole scenario gets
    // none.
    if (!(element instanceof LeafPsiElement)) {
      return null;
    }
    Project project = element.getProject();
    // Compared by identity with the Gherkin language singleton.
    if (element.getContainingFile().getLanguage() != GherkinLanguage.INSTANCE) {
      return null;
    }
    // A feature keyword marks a group; otherwise the token must be one of the scenario keywords.
    boolean isGroup = checkFeature(element);
    if (!isGroup && !checkScenario(element)) {
      return null;
    }

    // Without a registered CucumberRunConfigurationProducer, no marker is shown.
    BaseCucumberRunConfigurationProducer runConfigurationProducer = ContainerUtil.findInstance(RunConfigurationProducer.getProducers(project),
                                                                                               CucumberRunConfigurationProducer.class);
    if (runConfigurationProducer == null) {
      return null;
    }

    // only show the marker if a cucumber configuration can be set up for the element
    ConfigurationFactory configurationFactory = CucumberRunConfigurationType.getInstance().getConfigurationFactories()[0];
    // The template serves only as a probe for the setup call below and is then discarded.
    final CucumberRunConfiguration template = (CucumberRunConfiguration)configurationFactory.createTemplateConfiguration(project);
    final ConfigurationContext context =
      ConfigurationContext.createEmptyContextForLocation(PsiLocation.fromPsiElement(element));
    // The Ref passes the keyword element as the source element.
    boolean parentSetup = runConfigurationProducer.setupConfigurationFromContext(template, context, Ref.create(element));
    if (!parentSetup) {
      return null;
    }

    // isGroup tells the base contributor whether the marker runs a whole feature or a single
    // scenario.
    return RubyRunLineMarkerContributor.getInfo(element, getLineBasedLocationURL(element), isGroup);
  }

  public boolean checkFeature(@NotNull PsiElement element) {
    return PsiUtilCore.getElementType(element) == GherkinTokenTypes.FEATURE_KEYWORD;
  }

  public boolean checkScenario(@NotNull PsiElement element) {
    // Matches any token type in the scenario keywords set.
    return GherkinTokenTypes.SCENARIOS_KEYWORDS.contains(PsiUtilCore.getElementType(element));
  }
}
