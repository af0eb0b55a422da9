package com.alremex.appWidgets.data.api.exception

import java.io.IOException

/** An IOException, since OkHttp hands only those back to the caller of an interceptor. */
class ApiException(message: String, val code: Int) : IOException(message)
