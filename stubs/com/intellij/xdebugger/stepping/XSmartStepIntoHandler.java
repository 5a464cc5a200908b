// Stand-in for the host platform's com.intellij.xdebugger.stepping.XSmartStepIntoHandler.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;
import org.jetbrains.concurrency.Promise;

import java.util.List;

/** Lists the calls on a line and steps into the one chosen. */
public abstract class XSmartStepIntoHandler<Variant extends XSmartStepIntoVariant> {
  public abstract List<Variant> computeSmartStepVariants(XSourcePosition position);

  public Promise<List<Variant>> computeStepIntoVariants(XSourcePosition position) {
    return null;
  }

  public abstract void startStepInto(Variant variant);

  public abstract String getPopupTitle(XSourcePosition position);
}
