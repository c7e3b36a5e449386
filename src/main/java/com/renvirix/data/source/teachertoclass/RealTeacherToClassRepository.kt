/*
 * Serves a class's teacher entries and a school's principals through cached, storing each fetched
 * list in place of the stored one for that class or school. The single-entry and teacher-only
 * lookups all derive from the combined list of teachers and principals, filtered by role or by
 * user id. A save goes to the backend first, and the entry the backend returns is what gets
 * stored.
 */
package com.renvirix.data.source.teachertoclass

import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.source.cached
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.teachertoclass.local.TeacherToClassLocalDataSource
import com.renvirix.data.source.teachertoclass.remote.TeacherToClassRemoteDataSource
import kotlinx.coroutines.flow.first

/**
 * A class's teacher list holds its principals too, with the teacher role "Principal". Lists are
 * read from the local copy unless a sync is asked for or none is stored.
 */
class RealTeacherToClassRepository(
    private val remote: TeacherToClassRemoteDataSource,
    private val local: TeacherToClassLocalDataSource,
    private val settingsRepository: SettingsRepository
) : TeacherToClassRepository {

    /**
     * Drops the entries whose teacherRole exactly equals "Principal"; the match is case-sensitive.
     */
    override suspend fun getTeachersToClass(classId: String, withSync: Boolean) =
        getTeachersAndPrincipalsToClass(classId, withSync).filterNot { it.teacherRole == PRINCIPAL }

    /**
     * first throws NoSuchElementException when no entry has this user id.
     */
    override suspend fun getTeacherToClassByUserId(classId: String, userId: String, withSync: Boolean) =
        getTeachersAndPrincipalsToClass(classId, withSync).first { it.teacherUserId == userId }

    /**
     * The signed-in user's entry in the class.
     */
    override suspend fun getTeacherToClasses(classId: String, withSync: Boolean) =
        getTeacherToClassByUserId(classId, settingsRepository.getUser().first().id, withSync)

    override suspend fun getTeachersAndPrincipalsToClass(classId: String, withSync: Boolean) =
        cached(withSync, { local.getTeachers(classId).ifEmpty { null } }) {
            remote.getTeachers(classId).also { local.replaceTeachers(classId, it) }
        }

    override suspend fun getPrincipalsToSchool(schoolId: String, withSync: Boolean) =
        cached(withSync, { local.getPrincipals(schoolId).ifEmpty { null } }) {
            remote.getPrincipals(schoolId).also { local.replacePrincipals(schoolId, it) }
        }

    /**
     * The backend's returned entry, not the argument, is what gets stored under the class.
     */
    override suspend fun saveTeacherToClass(classId: String, teacherToClass: TeacherToClasses) =
        local.saveTeacher(classId, remote.saveTeacher(classId, teacherToClass))

    private companion object {
        const val PRINCIPAL = "Principal"
    }
}
