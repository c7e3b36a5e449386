/*
 * Wraps a PersistenceFacade and declares no members of its own.
 */
package com.renvirix.data.source.schoolclassesshort.local

import com.renvirix.data.facades.PersistenceFacade

class SchoolClassesShortLocalDataSource(private val persistenceFacade: PersistenceFacade)
