/*
 * Stores each node with its dependency list and orders nodes so each comes after its dependencies,
 * using a depth-first visit that stops on cycles. addNode registers a node, and visit writes the
 * order into a list the caller supplies.
 */
package app.graph;

import collection.IndexedMap;

import java.util.ArrayList;
import java.util.HashSet;

import pools.Pool;
import pools.SimplePool;

public final class DependencyGraph<T> {
    public final Pool<ArrayList<T>> pool = new SimplePool<>(10);
    public final IndexedMap<T, ArrayList<T>> graph = new IndexedMap<>();
    public final ArrayList<T> result = new ArrayList<>();
    public final HashSet<T> visiting = new HashSet<>();

    public void addNode(T node) {
        // Inserts only when the key is absent, so an existing dependency list is never replaced by
        // null.
        if ((graph.indexOfKey(node) >= 0 ? 1 : 0) == 0) {
            graph.put(node, null);
        }
    }

    // Depth-first visit: a node is appended only after all of its dependencies.
    public final void visit(T node, ArrayList<T> sorted, HashSet<T> inProgress) {
        // A node already placed is skipped, so shared dependencies appear once in the order.
        if (sorted.contains(node)) {
            return;
        }
        // Meeting a node whose own visit is still open means a loop, e.g. A depends on B and B on
        // A.
        if (inProgress.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        inProgress.add(node);
        ArrayList<T> dependencies = graph.getOrDefault(node, null);
        if (dependencies != null) {
            int size = dependencies.size();
            for (int index = 0; index < size; index++) {
                visit(dependencies.get(index), sorted, inProgress);
            }
        }
        // Cleared before the node is appended, so later paths see it in sorted and skip it instead
        // of reporting a cycle.
        inProgress.remove(node);
        sorted.add(node);
    }
}
