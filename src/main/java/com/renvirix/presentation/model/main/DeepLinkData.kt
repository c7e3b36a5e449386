package com.renvirix.presentation.model.main

/**
 * A link of the app's own that opens a class or child.
 */
sealed class DeepLinkData
