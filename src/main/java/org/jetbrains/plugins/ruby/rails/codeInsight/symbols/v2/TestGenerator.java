package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Общий интерфейс для классов, являющихся Rails тестами.
 */
public interface TestGenerator {
    /**
     * Определяет короткое имя для данного файла.
     *
     * @param file файл, чье имя мы пытаемся определить
     *
     * @return короткое имя или null в случае, когда определить
     *         имя не удалось
     */
    @Nullable
    String getShortName(@NotNull PsiFile file);

    /**
     * Возвращает мапу, ключами которой являются отображаемые имена
     * генераторов тестов, а значениями - идентификаторы соответствующих
     * генераторов.
     *
     * @return мапу, ключами которой являются отображаемые имена
     * генераторов тестов, а значениями - идентификаторы генераторов.
     * @see #getPresentableNameMap
     */
    @NotNull
    default Map<String, String> getNameToIDs() {
        // Keys come from the presentable names, so one map holds one entry per generator interface
        // that this object implements.
        return getPresentableNameMap(
                this,
                TestUnitGenerator::getTestUnitGeneratorName,
                RSpecTestGenerator::getRSpecGeneratorName,
                MinitestGenerator::getMinitestGeneratorName);
    }

    /**
     * Возвращает мапу, ключами которой являются отображаемые имена
     * генераторов тестов, а значениями - опции генератора.
     *
     * @return мапу, ключами которой являются отображаемые имена
     * генераторов тестов, а значениями - опции генератора.
     * @see #getPresentableNameMap
     */
    @NotNull
    default Map<String, Collection<String>> getNameToOptionsMap() {
        return getPresentableNameMap(
                this,
                testUnitGenerator -> ContainerUtil.emptyList(),
                rspecGenerator -> ContainerUtil.emptyList(),
                MinitestGenerator::getMinitestOptions);
    }

    /**
     * Возвращает мапу, ключами которой являются отображаемые имена
     * генераторов тестов, а значениями - имена соответствующих гемов.
     *
     * @return мапу, ключами которой являются отображаемые имена
     * генераторов тестов, а значениями - имена соответствующих гемов.
     * @see #getPresentableNameMap
     */
    @NotNull
    default Map<String, String> getNameToGemsMap() {
        return getPresentableNameMap(
                this,
                testUnitGenerator -> TestUnitGenerator.TEST_UNIT_GEM_NAME,
                rSpecTestGenerator -> "rspec-rails",
                minitestGenerator -> "minitest-rails");
    }

    /**
     * Возвращает мапу, ключами которой являются отображаемые имена
     * генераторов тестов, а значения получает следующим образом:
     * Если данный объект реализует интерфейс {@link TestUnitGenerator},
     * привоидтся к нему и применяется к нему функция
     * {@code getTestUnitGeneratorFunction}.
     * Если данный объект реализует интерфейс {@link RSpecTestGenerator},
     * приводится к нему и применяется к нему функция
     * {@code getRSpecGeneratorFunction}.
     * Если данный объект реализует интерфейс {@link MinitestGenerator},
     * приводится к нему и применяется к нему функция
     * {@code getMinitestGeneratorFunction}.
     *
     * @param getTestUnitGeneratorFunction функция, возвращающая значение,
     *         соответствующее экземпляру класса, реалзиующего
     *         {@link TestUnitGenerator}
     * @param getRSpecGeneratorFunction функция, возвращающая значение,
     *         соответствующее экземпляру класса, реалзиующего
     *         {@link RSpecTestGenerator}
     * @param getMinitestGeneratorFunction функция, возвращающая значение,
     *         соответствующее экземпляру класса, реалзиующего
     *         {@link MinitestGenerator}
     * @param <T> Тип значения
     *
     * @return мапу отображаемых имён генераторов и соответствующих им значений
     */
    @NotNull
    static <T> Map<String, T> getPresentableNameMap(
            @NotNull final TestGenerator generator,
            @NotNull final Function<? super TestUnitGenerator, ? extends T> getTestUnitGeneratorFunction,
            @NotNull final Function<? super RSpecTestGenerator, ? extends T> getRSpecGeneratorFunction,
            @NotNull final Function<? super MinitestGenerator, ? extends T> getMinitestGeneratorFunction) {
        // Each put uses a presentable name as the key, so two interfaces that return the same name
        // collide and the later check wins, with Minitest last.
        final Map<String, T> generators = new HashMap<>();
        // The instanceof checks are independent rather than else-if, so a class implementing all
        // three, such as RailsModelSymbol, gets three entries.
        if (generator instanceof TestUnitGenerator) {
            generators.put(
                    ((TestUnitGenerator) generator).getTestUnitPresentableName(),
                    getTestUnitGeneratorFunction.fun((TestUnitGenerator) generator));
        }
        if (generator instanceof RSpecTestGenerator) {
            generators.put(
                    ((RSpecTestGenerator) generator).getRSpecPresentableName(),
                    getRSpecGeneratorFunction.fun((RSpecTestGenerator) generator));
        }
        if (generator instanceof MinitestGenerator) {
            generators.put(
                    ((MinitestGenerator) generator).getMinitestPresentableName(),
                    getMinitestGeneratorFunction.fun((MinitestGenerator) generator));
        }
        // The map is empty if the object implements none of the three interfaces.
        return generators;
    }
}
