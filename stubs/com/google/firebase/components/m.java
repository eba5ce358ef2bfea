// Stand-in for Firebase's CycleDetector, under the name its callers use: orders the components so
// that each one follows those it depends on, and refuses a dependency cycle.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class m {
    static List<a_2<?>> a(List<a_2<?>> components) {
        Map<Class<?>, a_2<?>> byType = new HashMap<>();
        for (a_2<?> component : components) {
            for (Class<?> type : component.a()) {
                byType.put(type, component);
            }
        }
        List<a_2<?>> sorted = new ArrayList<>();
        Set<a_2<?>> visiting = new HashSet<>();
        for (a_2<?> component : components) {
            visit(component, byType, visiting, sorted);
        }
        return sorted;
    }

    private static void visit(a_2<?> component, Map<Class<?>, a_2<?>> byType, Set<a_2<?>> visiting,
                              List<a_2<?>> sorted) {
        if (sorted.contains(component)) {
            return;
        }
        if (!visiting.add(component)) {
            throw new i("Dependency cycle detected: " + component);
        }
        for (f dependency : component.b()) {
            a_2<?> provider = byType.get(dependency.a());
            if (provider != null) {
                visit(provider, byType, visiting, sorted);
            }
        }
        visiting.remove(component);
        sorted.add(component);
    }
}
