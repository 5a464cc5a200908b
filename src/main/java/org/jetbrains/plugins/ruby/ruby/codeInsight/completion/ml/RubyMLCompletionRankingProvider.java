/*
 * Plugs a bundled ranking model into code completion for Ruby. The base class receives two name
 * strings, createModel wraps the MLWhiteBox predictor so each feature vector yields a score, and
 * isLanguageSupported limits use to RubyLanguage and its subclasses.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ml;

import com.completion.ranker.model.ruby.MLWhiteBox;
import com.intellij.internal.ml.DecisionFunction;
import com.intellij.internal.ml.ModelMetadata;
import com.intellij.internal.ml.completion.CompletionRankingModelBase;
import com.intellij.internal.ml.completion.JarCompletionModelProvider;
import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public final class RubyMLCompletionRankingProvider extends JarCompletionModelProvider {
  public RubyMLCompletionRankingProvider() {
    super("Ruby", "ruby_features");
  }

  @NotNull
  @Override
  protected DecisionFunction createModel(@NotNull ModelMetadata metadata) {
    return new CompletionRankingModelBase(metadata) {
      @Override
      public double predict(double[] features) {
        // The feature array is handed over unchanged, with no scaling or checks.
        return MLWhiteBox.makePredict(features);
      }
    };
  }

  @Override
  public boolean isLanguageSupported(@NotNull Language language) {
    return language instanceof RubyLanguage;
  }
}
