/*
 * Error handler for setting the headset spatial audio status: it logs the throwable at level 6
 * under the ZendeDexManager tag and returns null, and the constructor ignores its manager
 * argument.
 */
package zendedex;

import com.oplus.melody.alive.component.zendedex.ZendeDexManager;

import java.util.function.Function;

import util.Logger2;

public class ZendeDexErrorConsumer implements Function<Throwable, Object> {
    public ZendeDexErrorConsumer(ZendeDexManager zendeDexManager) {
    }

    @Override // java.util.function.Function
    public Object apply(Throwable th) {
        Logger2.log(6, "ZendeDexManager", "set headset spatial audio status", th);
        return null;
    }
}
