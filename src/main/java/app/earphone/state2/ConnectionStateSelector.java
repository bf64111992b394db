/*
 * Maps an EarphoneDTO to its connection state as a boxed Integer. When the flag is set it reads
 * getConnectionState, and otherwise it reads getAclConnectionState.
 */
package app.earphone.state2;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import androidx.arch.core.util.Function;

public final class ConnectionStateSelector implements Function {
    public final boolean useConnectionState;

    public ConnectionStateSelector(boolean useConnectionState) {
        this.useConnectionState = useConnectionState;
    }

    @Override
    public final Object apply(Object obj) {
        return this.useConnectionState ? Integer.valueOf(((EarphoneDTO) obj).getConnectionState()) : Integer.valueOf(((EarphoneDTO) obj).getAclConnectionState());
    }
}
