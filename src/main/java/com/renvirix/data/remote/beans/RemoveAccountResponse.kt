/*
 * The backend's reply to an account removal; removalScheduled defaults to false.
 */
package com.renvirix.data.remote.beans

data class RemoveAccountResponse(val removalScheduled: Boolean = false)
