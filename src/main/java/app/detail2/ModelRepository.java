/*
 * Declares the device repository operations: one synchronous lookup, plus asynchronous queries and
 * updates that return CompletableFuture. It also hands out one lazily created instance per
 * process.
 */
package app.detail2;

import java.util.concurrent.CompletableFuture;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import com.oplus.melody.model.db.ResourceInfo;
import util.AppContext;

/**
 * Singleton whose concrete class depends on the process: DetailRepository in the main process,
 * SpareRepository in any other.
 */
public abstract class ModelRepository extends BaseRepository {

    /**
     * Volatile, so a thread that passes the unlocked null check sees a fully constructed object
     * rather than a half-initialized one.
     */
    public static volatile ModelRepository instance;

    public ModelRepository() {
        super(11000);
    }

    public static ModelRepository getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ModelRepository.class) {
                if (instance == null) {
                    // The process type is read only once; every later call returns the object
                    // chosen here.
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        instance = new DetailRepository();
                    } else {
                        instance = new SpareRepository();
                    }
                }
            }
        }
        return instance;
    }


    public abstract DetailSourceDTO findSetting(String address, int service);

    public abstract CompletableFuture<ResourceInfo> queryDevice(String address, int service);

    public abstract CompletableFuture<DetailSourceDTO> queryState(String address, int service);

    public abstract CompletableFuture<DetailSourceDTO> loadState(ResourceInfo device);

    public abstract void removeDevice(ResourceInfo device);

    public abstract CompletableFuture<ResourceInfo> setDeviceValue(ResourceInfo info, String key, int flag);

    public abstract CompletableFuture<ResourceInfo> setDeviceFlag(ResourceInfo info, boolean isDelete);

}
