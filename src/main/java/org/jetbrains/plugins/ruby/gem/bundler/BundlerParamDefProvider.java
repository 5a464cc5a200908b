/*
 * Declares the expected arguments of the Bundler Gemfile DSL calls gem, source, git, group,
 * platform, platforms and gemspec for Ruby code insight. Every definition goes through the private
 * paramDef overload, which registers it under the Bundler::Dsl context. The shared pieces come
 * from gemRef, groupRef, gitOptions and platforms. platforms rebuilds its list from LanguageLevel
 * on every call, so each language level adds its own versioned platform names.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.GemRefParam;
import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.GroupRefParam;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class BundlerParamDefProvider extends NewBaseParamDefProvider {
  public static final FQN BUNDLER_CONTEXT_FQN = FQN.of("Bundler::Dsl");

  @Override
  protected void registerParamDefs() {
    // After the gem name come two optional positional arguments and an options hash. Keys paired
    // with null are listed without a value definition, and the git branch, ref and tag keys are
    // merged in.
    paramDef("gem", gemRef(), mayBe(null), mayBe(null),
             hash().
               add(s("group"), array(groupRef())).
               add(s("groups"), array(groupRef())).
               add(s("git"), null).
               add(s("path"), null).
               add(s("require"), either(bool(), null)).
               add(s("platform"), platforms()).
               add(s("platforms"), platforms()).
            merge(gitOptions()));

    paramDef("source",
             either(oneOf(s("gemcutter"),
                          s("rubygems"),
                          s("rubyforge"),
                          "http://gemcutter.org",
                          "https://rubygems.org",
                          "http://gems.rubyforge.org"), null),
             hash().
               add(s("prepend"), bool()));

    paramDef("git", nil(), gitOptions());

    paramDef("group", array(groupRef()));
    paramDef("platform", platforms());
    paramDef("platforms", platforms());

    paramDef("gemspec", hash().
                        add(s("name"), null).
                        add(s("path"), null));
  }

  private static ParamDefExpressionConvertable gemRef() {
    return new GemRefParam();
  }

  private static ParamDefExpressionConvertable groupRef() {
    // A group argument is either a reference to a group or null.
    return either(new GroupRefParam(), null);
  }

  private static ParamDefExpressionConvertable platforms() {
    List<String> platforms = ContainerUtil.newArrayList(
      "ruby",
      "mri",
      "mingw",
      "x64_mingw",
      "rbx",
      "jruby",
      "truffleruby",
      "mswin"
    );
    // Each LanguageLevel code yields one ruby_, mri_ and mingw_ name. For example, a level whose
    // code is 25 adds ruby_25, mri_25 and mingw_25.
    final List<Integer> versions = ContainerUtil.map(LanguageLevel.values(), LanguageLevel::getCode);
    versions.stream().map((version) -> "ruby_" + version).forEach(platforms::add);
    versions.stream().map((version) -> "mri_" + version).forEach(platforms::add);
    versions.stream().map((version) -> "mingw_" + version).forEach(platforms::add);

    // x64_mingw_ names are generated only for levels that RUBY19 is less than, that is, levels
    // after RUBY19.
    final List<Integer> x64MingwVersions =
      Arrays.stream(LanguageLevel.values()).filter(LanguageLevel.RUBY19::isLessThan).map(LanguageLevel::getCode).collect(Collectors.toList());
    x64MingwVersions.stream().map((version) -> "x64_mingw_" + version).forEach(platforms::add);
    // Sorting runs after all names are added, so base names and versioned names interleave
    // alphabetically. Each name then becomes a symbol and is offered as an array of allowed
    // values.
    ContainerUtil.sort(platforms);
    return array(oneOf(ContainerUtil.map(platforms, NewBaseParamDefProvider::s).toArray()));
  }

  private void paramDef(String methodName, ParamDefExpressionConvertable... expressions) {
    paramDef(BUNDLER_CONTEXT_FQN.getFullPath(), methodName, expressions);
  }

  private static Hash gitOptions() {
    return hash().
            add(s("branch"), null).
            add(s("ref"), null).
            add(s("tag"), null);
  }
}
