/*
 * Binds or unbinds an account on a headset by writing or clearing a key on the earphone, then
 * syncing the change through TriangleMyDeviceRepository, and returns the outcome as an integer
 * future. Normally data flows from the cached EarphoneDTO through setDeviceRemark, then the
 * my-device sync, then resolveBindResult. resolveBindResult always removes the device record and,
 * for any result other than 4 or 5, writes the earlier key back. Early failures complete with 1,
 * and a failed earphone command produces 2, which still passes through resolveBindResult.
 */
package com.oplus.melody.triangle.utils;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;

import app.helper.AccountBloomFilter;

import codec.HexUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import util.Logger2;

/**
 * @Description: 绑定和解绑账号的工具类
 */
public class BindAccountUtils {
    private static final String TAG = "BindAccountUtils";

    /**
     * 绑定/解绑账号:
     * isBind=true ,绑定流程：本地生成 key -> 同步给耳机 -> 同步到我的设备
     * <p>
     * isBind=false,解绑流程：清除耳机中的 key -> 同步到我的设备
     *
     * @param address    设备地址
     * @param ssoid      账号 ID
     * @param isBind     是否绑定
     * @param invalidate 是否直接同步到我的设备，不向耳机写入 key
     */
    public static CompletableFuture<Integer> bindOrUnbindAccount(String address, String ssoid,
                                                                 boolean isBind,
                                                                 boolean invalidate) {
        Logger2.d(TAG, "bindOrUnbindAccount isBind = " + isBind + ", ssoid = " + ssoid + ", adr = " + Logger2.maskAddress(address));

        EarphoneDTO earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        // A null DTO means no earphone is cached for the address, so the future completes with 1
        // and nothing is written.
        if (earphoneDTO == null) {
            Logger2.log(5, TAG, "setAccountKey setCommandFuture success, but earphoneDTO is null!!");
            return CompletableFuture.completedFuture(1);
        }
        //原有的账号 key
        String originalAuid = earphoneDTO.getAccountKey();
        // The invalidate path skips the earphone write and resolveBindResult entirely, and passes
        // true to the my-device sync.
        if (invalidate) {
            Logger2.i(TAG, "invalidate device");
            return TriangleMyDeviceRepository.getInstance().bindOrUnbindAccount(
                    address, ssoid, earphoneDTO, isBind, true);
        }
        String key = null;
        CompletableFuture<SetCommandDTO> setCommandFuture = null;
        if (isBind) {
            //生成新的 key，首字节固定为 0x20
            byte[] seed = new byte[16];
            AccountBloomFilter.RANDOM.nextBytes(seed);
            seed[0] = 0x20;
            key = HexUtils.toHexString(seed);
            List<String> keyList = new ArrayList<>();
            keyList.add(key);
            // Bind passes 1 with the new key and unbind passes 2 with null; resolveBindResult
            // reuses the same pairs to restore the old key.
            setCommandFuture = EarphoneRepository.getInstance().setDeviceRemark(address, 1, key);
        } else {
            setCommandFuture = EarphoneRepository.getInstance().setDeviceRemark(address, 2, null);
        }
        if (setCommandFuture == null) {
            Logger2.log(5, TAG, "setAccountKey setCommandFuture is null!");
            return CompletableFuture.completedFuture(1);
        }
        // A copy is needed because key is reassigned above, so the lambda cannot capture it
        // directly.
        final String finalKey = key;
        return setCommandFuture.thenCompose(setCommandDTO -> {
            // A null reply or any non-zero status yields 2 and skips the my-device sync, but
            // resolveBindResult still runs on that 2.
            if (setCommandDTO == null || setCommandDTO.getSetCommandStatus() != 0) {
                Logger2.log(5, TAG, "setAccountKey setCommandFuture failed!");
                return CompletableFuture.completedFuture(2);
            }
            Logger2.d(TAG, "setAccountKey command success!");
            if (isBind) {
                // The cached key is updated only after the earphone accepted the command, so the
                // DTO sent to the sync matches the earphone.
                earphoneDTO.setAccountKey(finalKey);
                Logger2.d(TAG, "bindOrUnbindAccount accountKey = " + Logger2.maskKey(finalKey));
            }
            return TriangleMyDeviceRepository.getInstance().bindOrUnbindAccount(
                    address, ssoid, earphoneDTO, isBind, false);
        }).thenCompose(syncToMyDeviceResult -> resolveBindResult(address, originalAuid, syncToMyDeviceResult));
    }

    private static CompletionStage<Integer> resolveBindResult(String address, String originalAuid,
                                                              Integer syncToMyDeviceResult) {
        Logger2.d(TAG, "bindOrUnbindAccount syncToMyDeviceResult = " + syncToMyDeviceResult);
        // The null check avoids an unboxing exception. For example, 4 only removes the record and
        // returns 4, while 0 or 2 fall through to the key restore.
        if (syncToMyDeviceResult != null && (syncToMyDeviceResult == 4 || syncToMyDeviceResult == 5)) {
            EarphoneRepository.getInstance().removeDeviceRecord(address);
            return CompletableFuture.completedFuture(syncToMyDeviceResult);
        }
        //将耳机中的 key 恢复为原有值
        if (TextUtils.isEmpty(originalAuid)) {
            // The restore call's future is not awaited, so the returned result can complete before
            // the earphone write finishes.
            EarphoneRepository.getInstance().setDeviceRemark(address, 2, null);
        } else {
            EarphoneRepository.getInstance().setDeviceRemark(address, 1, originalAuid);
        }
        EarphoneRepository.getInstance().removeDeviceRecord(address);
        return CompletableFuture.completedFuture(syncToMyDeviceResult);
    }

    /**
     *
     * @param address : 设备地址
     * @param ssoid : 账号 ID
     * @param isBind : 是否绑定
     * @return 绑定结果
     */
    public static CompletableFuture<Integer> bindOrUnbindAccount(String address, String ssoid,
                                                                 boolean isBind) {
        // Convenience overload that always takes the normal path, which writes to the earphone.
        return bindOrUnbindAccount(address, ssoid, isBind, false);
    }
}
