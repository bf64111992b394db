package collection;

import com.oplus.melody.model.db.MelodyDbUtils;

import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils {
    /**
     * Walks the sequence once. Empty gives emptyList(), one element gives a single-element list, and
     * more gives a new ArrayList in iteration order.
     */
    public static final List toListOrSingle(Sequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return Collections.emptyList();
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return MelodyDbUtils.singletonListOf(first);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(first);
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }
}
