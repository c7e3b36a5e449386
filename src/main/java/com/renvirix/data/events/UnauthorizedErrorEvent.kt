package com.renvirix.data.events

/**
 * Event to fire if user got unauthorized error from server
 */
class UnauthorizedErrorEvent
