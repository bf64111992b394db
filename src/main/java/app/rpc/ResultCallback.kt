/*
 * Callback reporting a result code together with a success flag.
 */
package app.rpc

interface ResultCallback {
    fun onResult(resultCode: Int, result: Boolean)
}
