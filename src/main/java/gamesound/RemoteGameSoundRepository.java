/*
 * Runs outside the main process and forwards each call as a message to the main-process repository
 * through MessengerClient. It uses id 26001 for info requests and 26002 for set requests, with
 * keys macAddress, arg1 and arg2. Replies are read from their "value" string, and set replies are
 * then mapped to SetCommandDTO by deviceJsonMapper.
 */
package gamesound;

import android.os.Bundle;

import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import app.livedata.MessengerClient;
import app.preference.UnsupportedModifyListener;

import firmware.CallbackHandler;

import androidx.lifecycle.LiveData;

public final class RemoteGameSoundRepository extends GameSoundRepository {
    public static final int MODE_DEFAULT = 0;
    public final Map<String, LiveData<GameSoundInfo>> soundInfoCache = new ConcurrentHashMap();

    @Override
    public void requestGameSoundInfo(String addr) {
        Bundle bundle = new Bundle();
        bundle.putString("macAddress", addr);
        sendRequest(26001, bundle);
    }

    @Override
    public LiveData<GameSoundInfo> observeGameSoundInfo(String address) {
        // Cached per address, so repeated observers of one address share one LiveData built by
        // CallbackHandler.
        return this.soundInfoCache.computeIfAbsent(address, new CallbackHandler(address, 1));
    }

    @Override
    public CompletableFuture<SetCommandDTO> setGameSoundTypeEnable(String address, int soundType, boolean enable) {
        Bundle createBundle = UnsupportedModifyListener.createBundle("macAddress", address, "arg1", soundType);
        createBundle.putBoolean("arg2", enable);
        return sendRequest(26002, createBundle).thenApply(EarphoneValueMapper.deviceJsonMapper);
    }

    public final CompletableFuture<String> sendRequest(int messageId, Bundle bundle) {
        return MessengerClient.INSTANCE.sendRequestWithCallback(messageId, bundle, null).thenApply(new BundleValueConverter(String.class, 0));
    }
}
