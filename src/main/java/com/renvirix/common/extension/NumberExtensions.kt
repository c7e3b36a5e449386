package com.renvirix.common.extension

import java.util.Locale

/**
 * A size in bytes as megabytes, e.g. "1.5 MB".
 */
fun Long.toMegabytesFormat(): String = String.format(Locale.US, "%.1f MB", this / (1024.0 * 1024.0))
