/*
 * Extension point through which a provider can take over how parameter info is shown for a Ruby
 * callable symbol, by deciding whether it handles the symbol and then filling the UI context.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramInfo;

import com.intellij.lang.parameterInfo.ParameterInfoUIContext;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;

public interface RubyParameterInfoDelegateProvider {
  /**
   * Implementations register under this extension point id and are looked up through it.
   */
  ExtensionPointName<RubyParameterInfoDelegateProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rubyParameterInfoDelegateProvider");

  boolean canProcess(CallableSymbol element);

  void updateParameterInfoPresentation(CallableSymbol element,
                                       ParameterInfoUIContext context);
}
