/*
 * Extension point for contributing parameter definitions; ParamDefManager calls registerParamDefs
 * on each provider when it is constructed.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.openapi.extensions.ExtensionPointName;

public interface ParamDefProvider {

  ExtensionPointName<ParamDefProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.paramDefProvider");

  void registerParamDefs(ParamDefManager manager);

}
