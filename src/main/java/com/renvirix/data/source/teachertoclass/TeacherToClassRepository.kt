/*
 * Contract for reading a class's teacher entries and a school's principals, with an optional sync,
 * and for saving one teacher entry.
 */
package com.renvirix.data.source.teachertoclass

import com.renvirix.data.entities.Principals
import com.renvirix.data.entities.TeacherToClasses

interface TeacherToClassRepository {
    suspend fun getTeachersToClass(classId: String, withSync: Boolean): List<TeacherToClasses>

    /**
     * The only method here with a default for withSync, which is false, so callers may omit it.
     */
    suspend fun getTeacherToClassByUserId(classId: String, userId: String, withSync: Boolean = false): TeacherToClasses

    suspend fun getTeacherToClasses(classId: String, withSync: Boolean): TeacherToClasses

    suspend fun getTeachersAndPrincipalsToClass(classId: String, withSync: Boolean): List<TeacherToClasses>

    suspend fun getPrincipalsToSchool(schoolId: String, withSync: Boolean): List<Principals>

    suspend fun saveTeacherToClass(classId: String, teacherToClass: TeacherToClasses)
}
