package com.renvirix.data.events

/**
 * Event for reloading the list of inventory
 */
class ReloadInventoryEvent
