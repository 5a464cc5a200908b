// Stand-in for the Gherkin plug-in: icons.CucumberIcons.
package icons;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/** The Gherkin plug-in's icons; the stand-in draws none, as the host's icon loader gives blank icons. */
public final class CucumberIcons {
  public static final Icon Cucumber = blank();

  private CucumberIcons() {
  }

  private static Icon blank() {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {
      }

      @Override
      public int getIconWidth() {
        return 16;
      }

      @Override
      public int getIconHeight() {
        return 16;
      }
    };
  }
}
