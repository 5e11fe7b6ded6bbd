/*
 * Failures of the status request and of the update download: ApiClient turns a TransportException
 * or a bad answer into ApiException, and AppUpdater maps the three download failures to reasons.
 */
package unnamed

class ApiException(message: String) : Exception(message)

class TransportException(message: String?, cause: Throwable? = null) : Exception(message, cause)

class NoSpaceException(message: String) : Exception(message)

class ChecksumMismatchException(message: String) : Exception(message)

class NotOurAppException(message: String) : Exception(message)
