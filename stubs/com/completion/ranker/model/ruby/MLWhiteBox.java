// Stand-in for the completion-ranking plug-in: com.completion.ranker.model.ruby.MLWhiteBox.
package com.completion.ranker.model.ruby;

/**
 * The trained ranking model for Ruby completion items. No trained model ships with the stand-in,
 * so it is an untrained linear model: every item gets the same score, and the list keeps the order
 * that the completion contributors gave it.
 */
public class MLWhiteBox {
  private static final double BIAS = 0.0;

  public static double makePredict(double[] features) {
    double score = BIAS;
    for (double feature : features) score += 0.0 * feature;
    return score;
  }
}
