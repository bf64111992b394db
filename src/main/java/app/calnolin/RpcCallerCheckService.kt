/*
 * Lets a binder caller use this RPC service only if one of its packages has one of two allowed
 * names and its first signing certificate has an SHA-1 fingerprint that equals a fixed constant.
 * Accepted messages are not handled on the calling thread. They are queued onto RpcRuntime's
 * single-thread executor, so they run one after another in the order they arrive.
 */
package app.calnolin

import android.content.pm.PackageManager
import android.util.Log
import app.rpc.RpcServiceBase
import app.task.SwitchRunnable
import com.heytap.health.rpc.RpcMsg
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

internal abstract class RpcCallerCheckService : RpcServiceBase() {
    public override  fun isCallerAllowed(callingUid: Int): Boolean {
        var packageName: String
        var apkSHA1: String? = null
        // A UID can map to several packages when they share a user ID, and null means the UID has
        // no known package, so the caller is denied.
        val callerPackages = packageManager.getPackagesForUid(callingUid)
        if (callerPackages == null) {
            Log.i("RpcLog", "Calling packages is null")
            return false
        }
        for (pkgName in callerPackages) {
            Log.i("RpcLog", "Calling package name=$pkgName")
            if (pkgName != "com.heytap.health" &&
                pkgName != "com.heytap.health.international") continue
            packageName = pkgName
            try {
                val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                // Only the first signature is hashed. The loop below formats it as uppercase
                // two-digit hex joined by colons: bytes 0x0A and 0xFF give "0A:FF:", and the
                // trailing colon is then cut to leave "0A:FF".
                val pkgSHA1 = MessageDigest.getInstance("SHA1").digest(info.signatures!![0].toByteArray())
                val builder = StringBuilder()
                for (b in pkgSHA1) {
                    var sh: String = Integer.toHexString(b.toInt() and 0xFF).uppercase(
                        Locale.ROOT
                    )
                    if (sh.length == 1) {
                        builder.append("0")
                    }
                    builder.append(sh).append(":")
                }
                val hexString = builder.toString()
                apkSHA1 = hexString.substring(0, hexString.length - 1)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.e("RpcLog", "Package info not found, package=$packageName, error=$e")
                // A null fingerprint never equals the constant, so this package fails the check
                // and the loop moves on to the next one.
                apkSHA1 = null
            } catch (e: NoSuchAlgorithmException) {
                Log.e("RpcLog", "NoSuchAlgorithmException, error=$e")
                apkSHA1 = null
            }
            Log.i("RpcLog", "Calling package name=$packageName sha1=$apkSHA1")
            if ("B5:8D:9A:4C:E2:94:AB:E1:AB:8E:57:7D:20:23:31:22:B1:A4:91:99" == apkSHA1) {
                return true
            }
        }
        // Reached when no allowed package carried the expected fingerprint.
        return false
    }

    public override  fun handleMessage(message: RpcMsg) {
        RpcRuntime.executor.execute(SwitchRunnable(message, 11))
    }
}
