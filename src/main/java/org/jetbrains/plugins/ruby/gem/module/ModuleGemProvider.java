/*
 * Extension point that lets plugins supply the gems of a module. Implementers write only
 * getGemsList, and the array form is built from it.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public interface ModuleGemProvider
{
	ExtensionPointName<ModuleGemProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.moduleGemProvider");

	@NotNull
	@Deprecated
	@ApiStatus.ScheduledForRemoval(inVersion = "2019.2")
	default GemInfo[] getGems(@NotNull Module module)
	{
		// EMPTY_ARRAY only fixes the element type; toArray allocates an array of the right size
		// when the list is not empty.
		return getGemsList(module).toArray(GemInfo.EMPTY_ARRAY);
	}

	@NotNull
	List<GemInfo> getGemsList(@NotNull Module module);
}
