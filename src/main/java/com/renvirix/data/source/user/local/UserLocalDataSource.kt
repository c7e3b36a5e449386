package com.renvirix.data.source.user.local

import com.renvirix.data.facades.PersistenceFacade

/**
 * The local side of the user's account; the account calls keep nothing here.
 */
class UserLocalDataSource(private val persistenceFacade: PersistenceFacade)
