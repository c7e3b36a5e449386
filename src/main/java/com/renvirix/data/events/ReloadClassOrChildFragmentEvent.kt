/*
 * Event carrying the id of the class or child screen to reload.
 */
package com.renvirix.data.events

class ReloadClassOrChildFragmentEvent(val id: String)
