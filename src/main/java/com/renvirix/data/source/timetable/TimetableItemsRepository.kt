package com.renvirix.data.source.timetable

import com.renvirix.data.source.timetable.local.TimetableItemsLocalDataSource
import com.renvirix.data.source.timetable.remote.TimetableItemsRemoteDataSource

interface TimetableItemsRepository

class RealTimetableItemsRepository(
    private val local: TimetableItemsLocalDataSource,
    private val remote: TimetableItemsRemoteDataSource
) : TimetableItemsRepository
