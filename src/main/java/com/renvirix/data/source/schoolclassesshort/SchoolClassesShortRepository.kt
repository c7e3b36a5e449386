/*
 * Declares a repository contract with no members, and an implementation that holds a local and a
 * remote data source but exposes no operations.
 */
package com.renvirix.data.source.schoolclassesshort

import com.renvirix.data.source.schoolclassesshort.local.SchoolClassesShortLocalDataSource
import com.renvirix.data.source.schoolclassesshort.remote.SchoolClassesShortRemoteDataSource

interface SchoolClassesShortRepository

class RealSchoolClassesShortRepository(
    private val local: SchoolClassesShortLocalDataSource,
    private val remote: SchoolClassesShortRemoteDataSource
) : SchoolClassesShortRepository
