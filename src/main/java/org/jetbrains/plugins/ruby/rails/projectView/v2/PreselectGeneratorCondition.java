/*
 * Matches a "new" action only when it is a SimpleGeneratorAction whose generator name equals one
 * of the ids given at construction, for example "model" or "rspec_model".
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.util.Condition;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;

public class PreselectGeneratorCondition implements Condition<AnAction> {
  private final String[] myGeneratorIds;

  /**
   * With no ids given, the array is empty and value always returns false.
   */
  public PreselectGeneratorCondition(@NonNls String... generatorIds) {
    myGeneratorIds = generatorIds;
  }

  @Override
  public boolean value(AnAction anAction) {
    if (anAction instanceof SimpleGeneratorAction) {
      String name = ((SimpleGeneratorAction)anAction).getGeneratorName();
      for (String id : myGeneratorIds) {
        // Because equals is called on the id, a null generator name just fails to match.
        if (id.equals(name)) {
          return true;
        }
      }
    }
    return false;
  }
}
