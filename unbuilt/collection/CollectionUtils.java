package collection;

import com.oplus.melody.model.db.MelodyDbUtils;

import lf.r_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtils extends BaseCollectionUtils {
    /**
     * Walks the sequence once. Empty gives r_2.h, one element gives a single-element list, and
     * more gives a new ArrayList in iteration order.
     */
    public static final List toListOrSingle(ItemSequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return r_2.h;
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
