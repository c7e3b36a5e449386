package com.renvirix.data.events

/**
 * To reload the smart class chat user groups
 */
class ReloadSmartClassChatUserGroupsEvent
