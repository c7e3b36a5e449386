package com.renvirix.data.events

/**
 * To reload the details of the pupils lists
 */
class ReloadPupilsListsDetailsEvent
