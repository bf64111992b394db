/*
 * Defines the game sound operations for an address (request info, observe it as LiveData, set a
 * sound type's enable flag) and picks one implementation per process. getInstance builds a
 * LocalGameSoundRepository in the main process and a RemoteGameSoundRepository elsewhere; the
 * remote one forwards calls to the local one by message.
 */
package gamesound;

import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;

import util.AppContext;

import androidx.lifecycle.LiveData;

public abstract class GameSoundRepository extends BaseRepository {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance; the
     * second null check inside the lock stops two threads from creating two repositories.
     */
    public static volatile GameSoundRepository instance;

    public static GameSoundRepository getInstance() {
        if (instance == null) {
            synchronized (GameSoundRepository.class) {
                if (instance == null) {
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        instance = new LocalGameSoundRepository();
                    } else {
                        instance = new RemoteGameSoundRepository();
                    }
                }
            }
        }
        return instance;
    }

    public GameSoundRepository() {
        // 26000 is handed to BaseRepository; LocalGameSoundRepository's handleMessage answers ids
        // 26001 to 26003.
        super(26000);
    }

    public abstract void requestGameSoundInfo(String address);

    public abstract LiveData<GameSoundInfo> observeGameSoundInfo(String address);

    public abstract CompletableFuture<SetCommandDTO> setGameSoundTypeEnable(String address, int soundType, boolean enable);
}
