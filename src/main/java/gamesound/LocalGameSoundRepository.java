/*
 * Serves game sound requests in the main process, both from local callers and from
 * RemoteGameSoundRepository messages handled in handleMessage. Info requests go out as service
 * command 4172. Set requests go through GameSoundEnableSupplier and are tracked per address in
 * pendingEnableFutures. Per-address SentinelLiveData holders live in soundInfos, which
 * observeGameSoundInfo and getSoundInfoHolder share, so local observers and remote listeners of
 * one address get the same holder.
 */
package gamesound;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.bluetooth.service.BluetoothServiceBase;
import app.event.MelodyEventObserver;
import app.livedata.FutureWrapper;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MelodyException;
import app.livedata.MessengerServerHelper;
import command.ServiceCommandUtils;
import observer.SentinelLiveData;

import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.model.repository.earphone.ComputeFunction;
import com.oplus.melody.model.repository.earphone.ConversionFunction;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import util.AppContext;
import util.Logger2;

import androidx.lifecycle.LiveData;

public final class LocalGameSoundRepository extends GameSoundRepository {
    public static final int MODE_DEFAULT = 0;

    /**
     * Created on the first empty-address set call and returned again for every later one, so all
     * such callers get the same failed future.
     */
    public CompletableFuture<SetCommandDTO> invalidAddressFuture;
    public final Map<String, CompletableFuture<SetCommandDTO>> pendingEnableFutures = new ConcurrentHashMap();
    public final Map<String, SentinelLiveData<GameSoundInfo>> soundInfos = new ConcurrentHashMap();

    public LocalGameSoundRepository() {
        // Registered once per repository instance, with this repository passed to the observer, to
        // watch the Bluetooth service's receive data.
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(), new MelodyEventObserver(this, 7));
    }

    @Override
    public void requestGameSoundInfo(String address) {
        // An empty or null address is logged at level 6 and no command is sent.
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, "GameSoundRepository", "getGameSoundInfo addr is null!");
        } else {
            Context context = AppContext.context;
            ServiceCommandUtils.sendCommand(
                    context, 4172, "param_address", address, context);
        }
    }

    @Override
    public LiveData observeGameSoundInfo(String address) {
        return this.soundInfos.computeIfAbsent(address, ConversionFunction.stringToRecord);
    }

    @Override
    public boolean handleMessage(Message message) {
        // The message ids and Bundle keys here match what RemoteGameSoundRepository sends:
        // macAddress, arg1 as the sound type, arg2 as the enable flag.
        Bundle data = message.getData();
        switch (message.what) {
            case 26001:
                String address = data.getString("macAddress");
                requestGameSoundInfo(address);
                // Replies with no payload; the info request is only sent, not awaited.
                MessengerServerHelper.INSTANCE.reply(message, null);
                return true;
            case 26002:
                String setAddress = data.getString("macAddress");
                int soundType = data.getInt("arg1");
                boolean enable = data.getBoolean("arg2");
                // The reply is handed the set future rather than a value, since the result is
                // known only once that future finishes.
                MessengerServerHelper.INSTANCE.complete(message, setGameSoundTypeEnable(setAddress, soundType, enable));
                return true;
            case 26003:
                String listenAddress = data.getString("macAddress");
                // Uses the same holder that observeGameSoundInfo returns, creating it if this
                // address is new.
                MessengerServerHelper.INSTANCE.startListen(message, getSoundInfoHolder(listenAddress));
                return true;
            default:
                // Unknown ids return false, leaving the message unhandled here.
                return false;
        }
    }

    @Override
    public CompletableFuture<SetCommandDTO> setGameSoundTypeEnable(String address, int soundType, boolean enable) {
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, "GameSoundRepository", "setGameSoundTypeEnable addr is null!");
            if (this.invalidAddressFuture == null) {
                this.invalidAddressFuture = FutureWrapper.failedFuture(MelodyException.create("Invalid address"));
            }
            return this.invalidAddressFuture;
        }
        GameSoundEnableSupplier enableSupplier = new GameSoundEnableSupplier(address, soundType, enable);
        // Pending set requests are keyed per address with a fixed suffix. compute passes
        // ComputeFunction any existing entry for that key (a still running one is cancelled) and the new supplier.
        String key = address + "_1059";
        return (CompletableFuture<SetCommandDTO>) this.pendingEnableFutures.compute(key, new ComputeFunction(enableSupplier, 0));
    }

    public SentinelLiveData<GameSoundInfo> getSoundInfoHolder(String address) {
        return this.soundInfos.computeIfAbsent(address, ConversionFunction.stringToRecord);
    }
}
