package com.renvirix.data.entities.smart_class

/**
 * A class (user group) that a smart-class chat takes in.
 */
data class UserGroupItem(val userGroupId: String, val name: String)
