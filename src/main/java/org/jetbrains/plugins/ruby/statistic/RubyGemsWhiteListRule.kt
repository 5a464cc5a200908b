/*
 * Checks statistics values under rule id ruby_gem against the entries in a resource file bundled
 * with RubyResourcesUtil.
 */
package org.jetbrains.plugins.ruby.statistic

import com.intellij.internal.statistic.eventLog.validator.rules.impl.LocalFileCustomWhiteListRule
import org.jetbrains.plugins.ruby.RubyResourcesUtil

class RubyGemsWhiteListRule : LocalFileCustomWhiteListRule("ruby_gem", RubyResourcesUtil::class.java, "/rubygems/available_gems.txt")
