package com.renvirix.data.events

/**
 * To reload the pupils lists
 */
class ReloadPupilsListsEvent
