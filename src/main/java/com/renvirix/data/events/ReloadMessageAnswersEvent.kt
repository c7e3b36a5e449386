/*
 * Carries a nullable answers group id and a force-reload flag.
 */
package com.renvirix.data.events

class ReloadMessageAnswersEvent(val instantMessageGroupId: String?, val isForce: Boolean)
