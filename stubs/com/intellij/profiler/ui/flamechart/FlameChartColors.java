// Stand-in for the profiler framework's com.intellij.profiler.ui.flamechart.FlameChartColors.
package com.intellij.profiler.ui.flamechart;

import com.intellij.ui.JBColor;

/** The colour schemes of project code (JAVA) and native code (NATIVE) nodes. */
public final class FlameChartColors {
  private FlameChartColors() {
  }

  public static final class JAVA extends FlameChartColorScheme {
    public static final JAVA INSTANCE = new JAVA();

    @Override
    protected JBColor produce(ColorType type) {
      return scheme(this, type, 0x9fd18b, 0x5e8c4b);
    }
  }

  public static final class NATIVE extends FlameChartColorScheme {
    public static final NATIVE INSTANCE = new NATIVE();

    @Override
    protected JBColor produce(ColorType type) {
      return scheme(this, type, 0xbdc7d6, 0x6b7585);
    }
  }

  private static JBColor scheme(FlameChartColorScheme scheme, ColorType type, int light, int dark) {
    switch (type) {
      case BACKGROUND:
      case SEARCH_OK:
        return new JBColor(light, dark);
      case FOREGROUND:
      case FOREGROUND_HOVER:
        return scheme.colorize(ColorType.BACKGROUND);
      case SEARCH_FAIL:
      case SEARCH_FAIL_HOVER:
      case SEARCH_FAIL_INACTIVE:
      case SEARCH_FAIL_HOVER_INACTIVE:
        return scheme.shadow(ColorType.BACKGROUND);
      default:
        return type.name().contains("INACTIVE") ? scheme.shadow(ColorType.BACKGROUND) : new JBColor(light, dark);
    }
  }
}
