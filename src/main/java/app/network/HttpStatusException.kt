/*
 * A runtime exception whose message is either the HTTP code and reason of an OkHttp response, or a
 * fixed missing-fields text.
 */
package app.network

import okhttp3.Response

class HttpStatusException : RuntimeException {

    constructor(response: Response) : super("HTTP ${response.code}: ${response.message}") {}

    constructor() : super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).")
}
