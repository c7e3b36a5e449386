package com.renvirix.domain.systemmessages

/**
 * The audience of a system message, as the backend names it in SystemMessages.tar.
 */
enum class SystemMessageTarget(val selector: String) {
    TARGET_ALL("all"),
    TARGET_TEACHERS("teachers"),
    TARGET_PARENTS("parents")
}
