package com.renvirix.data.source.foxservices.local

import com.renvirix.data.facades.PersistenceFacade

class FoxServicesLocalDataSource(private val persistenceFacade: PersistenceFacade)
