/*
 * Makes the ui.activities LocalizationActivity available under this package's name.
 */
package com.renvirix.presentation.base.activity

typealias LocalizationActivity = com.renvirix.ui.activities.LocalizationActivity
