/*
 * Base for the network layer: a lazily created singleton, one per process, whose asynchronous
 * fetches complete with raw JSON strings or a downloaded file. It also provides extractData, which
 * the query function classes use to turn a parsed ApiResponse into its payload. The nested
 * response classes fix the payload type for JSON parsing. Subclasses supply the fetches, and the
 * first getInstance call picks the concrete one by process.
 */
package com.oplus.melody.model.net;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.livedata.MelodyException;
import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import bean.AnimResourceInfo;
import bean.SeriesRecord;
import resource.FetchResourceDTO;
import resource.ResourceInfoDTO;
import response.ProductInfoResponse;
import scene.SceneInfo;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import util.AppContext;

public abstract class NetApiService extends BaseRepository {
    /**
     * Volatile, so a thread that sees a non-null value also sees a fully constructed object.
     */
    public static volatile NetApiService INSTANCE;

    public NetApiService() {
        super(2000);
    }

    public static NetApiService getInstance() {
        // The first check runs without the lock to keep later calls cheap; the second check inside
        // the lock stops two threads that both saw null from creating two instances.
        if (INSTANCE == null) {
            synchronized (NetApiService.class) {
                if (INSTANCE == null) {
                    // The main process gets RemoteNetApiService and any other process gets
                    // DownloadClient. The choice is fixed after the first call.
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        INSTANCE = new RemoteNetApiService();
                    } else {
                        INSTANCE = new DownloadClient();
                    }
                }
            }
        }
        return INSTANCE;
    }

    @SuppressLint("WrongConstant")
    public final <T> T extractData(ApiResponse<T> resp) {
        if (resp == null) {
            throw MelodyException.create("resp is null");
        }
        int code = resp.getCode();
        // Both 0 and 200 count as success; a code of 404, for example, throws with the reply's
        // message and 404 as its code, and the data is not returned.
        if (code != 0 && code != 200) {
            throw MelodyException.createWithCode(resp.getMsg(), code);
        }
        // A success reply without data returns null here, so callers must accept a null payload.
        return resp.getData();
    }

    public abstract CompletableFuture<File> downloadFile(String itemId, String type, String resolution, ZenModeListener callback);

    public abstract CompletableFuture<String> fetchConfig(String masterId, String deviceId, int type);

    public abstract CompletableFuture<String> fetchCount(String masterId, int pageNum, int pageSize);

    public abstract CompletableFuture<String> fetchDeviceInfo(String sn, String mac, int type);

    public abstract CompletableFuture<String> fetchItem(String masterId, String productId, int id);

    public abstract CompletableFuture<String> fetchList(String masterId, String deviceId, int type);

    public abstract CompletableFuture<String> fetchPage(String masterId, String deviceId, int pageNum, int pageSize);

    public abstract CompletableFuture<String> fetchServerTime();

    public abstract CompletableFuture<String> fetchStatus(String masterId, String deviceId, String sn, String mac, String region, String extra);

    public abstract CompletableFuture<String> fetchToken(String appId, String appName, String type);

    /**
     * Each nested class only binds ApiResponse's type parameter to one payload type, which the
     * query function classes pass to JsonUtils.fromJson as a class literal.
     */
    public static final class DeviceInfoResponse extends ApiResponse<FetchResourceDTO> {
        private DeviceInfoResponse() {
        }
    }

    public static final class ProductResponse extends ApiResponse<ProductInfoResponse> {
        private ProductResponse() {
        }
    }

    public static final class ItemListResponse extends ApiResponse<List<AnimResourceInfo>> {
        private ItemListResponse() {
        }
    }

    public static final class ItemPageResponse extends ApiResponse<List<SeriesRecord>> {
        private ItemPageResponse() {
        }
    }

    public static final class ItemResponse extends ApiResponse<AnimResourceInfo> {
        private ItemResponse() {
        }
    }

    public static final class ConfigResponse extends ApiResponse<ProductInfoResponse> {
        private ConfigResponse() {
        }
    }

    public static final class GroupListResponse extends ApiResponse<List<SceneInfo>> {
        private GroupListResponse() {
        }
    }

    public static final class StatusResponse extends ApiResponse<ResourceInfoDTO> {
        private StatusResponse() {
        }
    }
}
