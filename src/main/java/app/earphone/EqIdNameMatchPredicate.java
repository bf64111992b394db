/*
 * Matches an EqData whose name equals the given one but whose id differs. With id 7 and name "A",
 * an entry with id 4 named "A" matches, while id 7 named "A" or id 4 named "B" does not.
 */
package app.earphone;

import java.util.function.Predicate;

import app.melody.eq.EqData;

public final class EqIdNameMatchPredicate implements Predicate {
    public final int eqId;
    public final String name;

    public EqIdNameMatchPredicate(int eqId, String name) {
        this.eqId = eqId;
        this.name = name;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        int eqId = this.eqId;
        String name = this.name;
        EqData eqData = (EqData) obj;
        int[] frequencies = CustomEqFragment.FREQUENCIES;
        // getName() is called on each entry, so an entry with a null name throws.
        return eqData.getEqId() != eqId && eqData.getName().equals(name);
    }
}
