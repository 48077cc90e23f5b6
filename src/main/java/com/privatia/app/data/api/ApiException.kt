package com.privatia.app.data.api

/**
 * The one error type callers see from a server call; its message is readable as it stands.
 */
class ApiException(message: String) : Exception(message)
