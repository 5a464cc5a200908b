/*
 * Reports one usage event for each gem a module has, tagged with the gem's name, its version and
 * how the module's requirements cover it. getMetrics gathers the requirements and gems, then
 * createMetric builds each event, using getDependenceData to classify the matching requirement.
 */
package org.jetbrains.plugins.ruby.statistic

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.beans.MetricEventFactoryKt.newMetric
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.openapi.module.Module
import com.intellij.util.containers.SmartHashSet
import gnu.trove.THashSet
import org.jetbrains.plugins.ruby.gem.GemDependency
import org.jetbrains.plugins.ruby.gem.GemInfo
import org.jetbrains.plugins.ruby.gem.GemManager
import org.jetbrains.plugins.ruby.gem.module.ModuleGemInfrastructure

class RubyGemsUsageCollector : ModuleUsagesCollector() {
    override fun getGroupId() = "ruby.gems.names"
    override fun getVersion() = 4

    override fun getMetrics(module: Module): Set<MetricEvent> {
        val requirements = ModuleGemInfrastructure.getInstance(module).requirements
        val allGems = GemManager.getAllGems(module)
        // Chooses the set by size: a SmartHashSet for one gem, an empty set for none, and
        // otherwise a THashSet presized to the gem count. Equal events collapse into one.
        return when (allGems.size) {
            1 -> {
                val result = SmartHashSet<MetricEvent>()
                val gem = allGems.first()
                result.add(createMetric(gem, requirements))
                result
            }
            0 -> setOf()
            else -> {
                val result = THashSet<MetricEvent>(allGems.size)
                for (gem in allGems) {
                    result.add(createMetric(gem, requirements))
                }
                result
            }
        }
    }

    private fun createMetric(gem: GemInfo, requirements: Set<GemDependency>): MetricEvent {
        val data = FeatureUsageData()
                .addData("name", gem.name)
                .addVersionByString(gem.version)
        // Only the first requirement the gem satisfies counts, so iteration order decides the
        // result when several requirements match.
        val dependency = requirements.firstOrNull { it.isSatisfied(gem) }
        return newMetric("configured.gem", data.addData("dependence", getDependenceData(dependency)))
    }

    /**
     * A gem that no requirement satisfies is implicit, so with no requirements every gem is
     * implicit. A matched requirement with doRequire true is explicit, and any other match is
     * optional.
     */
    private fun getDependenceData(dependency: GemDependency?): String {
        return when {
            dependency == null -> "implicit"
            dependency.doRequire() -> "explicit"
            else -> "optional"
        }
    }
}
