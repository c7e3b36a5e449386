package com.renvirix.data.source.timetable.local

import com.renvirix.data.facades.PersistenceFacade

class TimetableItemsLocalDataSource(private val persistenceFacade: PersistenceFacade)
