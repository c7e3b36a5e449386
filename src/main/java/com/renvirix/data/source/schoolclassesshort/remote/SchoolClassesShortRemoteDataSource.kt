/*
 * Holds both a PersistenceFacade and a RemoteFacade but declares no members.
 */
package com.renvirix.data.source.schoolclassesshort.remote

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade

class SchoolClassesShortRemoteDataSource(
    private val persistenceFacade: PersistenceFacade,
    private val remoteFacade: RemoteFacade
)
