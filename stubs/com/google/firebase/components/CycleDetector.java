// Stand-in for Firebase's CycleDetector: orders the components so that each one follows those it
// depends on, and refuses a dependency cycle.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CycleDetector {
    static List<Component<?>> detect(List<Component<?>> components) {
        Map<Class<?>, Component<?>> byType = new HashMap<>();
        for (Component<?> component : components) {
            for (Class<?> type : component.getProvidedInterfaces()) {
                // A type provided by two components keeps only the last one here, whereas
                // Firebase's CycleDetector rejects the list with an IllegalArgumentException.
                byType.put(type, component);
            }
        }
        List<Component<?>> sorted = new ArrayList<>();
        Set<Component<?>> visiting = new HashSet<>();
        for (Component<?> component : components) {
            visit(component, byType, visiting, sorted);
        }
        return sorted;
    }

    private static void visit(Component<?> component, Map<Class<?>, Component<?>> byType,
                              Set<Component<?>> visiting, List<Component<?>> sorted) {
        if (sorted.contains(component)) {
            return;
        }
        if (!visiting.add(component)) {
            throw new DependencyException("Dependency cycle detected: " + component);
        }
        for (Dependency dependency : component.getDependencies()) {
            Component<?> provider = byType.get(dependency.getInterface());
            if (provider != null) {
                visit(provider, byType, visiting, sorted);
            }
        }
        visiting.remove(component);
        sorted.add(component);
    }
}
