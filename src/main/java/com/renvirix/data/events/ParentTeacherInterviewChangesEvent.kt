package com.renvirix.data.events

/**
 * Posted when parent-teacher interviews change
 */
class ParentTeacherInterviewChangesEvent
