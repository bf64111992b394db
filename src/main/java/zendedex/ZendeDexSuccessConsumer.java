/*
 * Success handler for the same set command: it ignores the SetCommandDTO it is given and the
 * manager passed to its constructor, and logs one info line under the ZendeDexManager tag.
 */
package zendedex;

import com.oplus.melody.alive.component.zendedex.ZendeDexManager;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.function.Consumer;

import util.Logger2;

public class ZendeDexSuccessConsumer implements Consumer<SetCommandDTO> {
    public ZendeDexSuccessConsumer(ZendeDexManager zendeDexManager) {
    }

    public void accept(SetCommandDTO setCommandDTO) {
        Logger2.info("ZendeDexManager", "accept: set headset spatial audio status success");
    }
}
