/*
 * Contract for reading a school class once or as a flow, checking whether it is a team class,
 * updating it, and uploading or deleting its logo.
 */
package com.renvirix.data.source.schoolclass

import com.renvirix.data.entities.SchoolClasses
import kotlinx.coroutines.flow.Flow
import java.io.File

interface SchoolClassRepository {
    suspend fun getSchoolClassById(classId: String, withSync: Boolean = false): SchoolClasses

    fun getSchoolClassFlowById(classId: String): Flow<SchoolClasses>

    fun isTeamSchoolClass(classId: String): Flow<Boolean>

    suspend fun updateSchoolClass(schoolClass: SchoolClasses)

    suspend fun uploadClassLogo(classId: String, file: File)

    suspend fun deleteClassLogo(classId: String)
}
