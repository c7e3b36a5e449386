package com.renvirix.data.enums

/**
 * The order of the drive's lists.
 */
enum class SortType { NAME_ASCENDING, NAME_DESCENDING, LAST_EDITED_ASCENDING, LAST_EDITED_DESCENDING }
