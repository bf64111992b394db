/*
 * Sorts CachedBluetoothDevice objects by ascending sortRank and breaks ties by descending sortKey;
 * both arguments must be of that type or the casts throw.
 */
package app.earphone2;

import java.util.Comparator;

public class EarphoneComparator implements Comparator {
    public final EarphoneManager owner;

    public EarphoneComparator(EarphoneManager owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        CachedBluetoothDevice cbd1 = (CachedBluetoothDevice) obj;
        CachedBluetoothDevice cbd2 = (CachedBluetoothDevice) obj2;
        // The ranks are compared by subtraction, so ranks 1 and 3 give -2 and the first device
        // sorts earlier.
        int i = cbd1.sortRank - cbd2.sortRank;
        if (i != 0) {
            return i;
        } else {
            // With the arguments swapped, the larger key comes first.
            return cbd2.sortKey.compareTo(cbd1.sortKey);
        }
    }
}
