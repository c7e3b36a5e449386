/*
 * Stores teacher entries scoped by class id and principal entries scoped by school id, under two
 * separate kinds in the persistence facade. Whole lists are replaced at once, while single
 * teachers are saved one by one.
 */
package com.renvirix.data.source.teachertoclass.local

import com.renvirix.data.entities.Principals
import com.renvirix.data.entities.TeacherToClasses
import com.renvirix.data.facades.PersistenceFacade

/**
 * The stored teachers of each class and principals of each school.
 */
class TeacherToClassLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    fun getTeachers(classId: String): List<TeacherToClasses> =
        persistenceFacade.getAll(TEACHERS, TeacherToClasses::class.java, classId)

    fun replaceTeachers(classId: String, teachers: List<TeacherToClasses>) =
        persistenceFacade.replaceAll(TEACHERS, classId, teachers) { it.id }

    /**
     * Uses the same kind, class scope and id key as replaceTeachers, so it lands among that
     * class's stored teachers.
     */
    fun saveTeacher(classId: String, teacher: TeacherToClasses) = persistenceFacade.save(TEACHERS, teacher.id, teacher, classId)

    fun getPrincipals(schoolId: String): List<Principals> =
        persistenceFacade.getAll(PRINCIPALS, Principals::class.java, schoolId)

    fun replacePrincipals(schoolId: String, principals: List<Principals>) =
        persistenceFacade.replaceAll(PRINCIPALS, schoolId, principals) { it.id }

    /**
     * Two separate kinds keep teacher and principal entries apart even when a class id equals a
     * school id.
     */
    private companion object {
        const val TEACHERS = "teacherToClass"
        const val PRINCIPALS = "principal"
    }
}
