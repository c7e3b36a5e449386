/*
 * Stores message data through PersistenceFacade under five kinds, each entry kept as one wrapped
 * object. A message list lives as one growing list under the joined key of its class, pupil, tab
 * and filter, and pages of PAGE_SIZE are cut out of it.
 */
package com.renvirix.data.source.messages.local

import com.renvirix.data.entities.Messages
import com.renvirix.data.entities.ParentTeacherInterviews
import com.renvirix.data.entities.ParentTeacherMeetings
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.model.message.MessageInfoItem

/**
 * The stored messages: each list (class, child, tab, filter) with the pages fetched so far, the
 * messages opened, and the meeting days and slots of a class or child.
 */
class MessagesLocalDataSource(private val persistenceFacade: PersistenceFacade) {

    /**
     * A page is read only when items exist past its start. With 45 stored, page 2 gives items 20
     * to 39, page 3 gives 40 to 44, and page 4 gives null, so the backend is asked. Page 1 is
     * returned even when the stored list is empty.
     */
    fun getMessages(key: List<String?>, pageNumber: Int): List<MessageInfoItem>? =
        persistenceFacade.get(PAGES, key.joinToString("/"), Page::class.java)?.items
            ?.takeIf { pageNumber == 1 || it.size > (pageNumber - 1) * PAGE_SIZE }
            ?.drop((pageNumber - 1) * PAGE_SIZE)?.take(PAGE_SIZE)

    /**
     * A first page starts the list again; a later one replaces what was stored from its place on.
     */
    fun saveMessages(key: List<String?>, pageNumber: Int, items: List<MessageInfoItem>) {
        val id = key.joinToString("/")
        // Only what comes before the saved page is kept. With 45 stored, saving 20 items as page 2
        // keeps the first 20 and gives 40 in all, dropping the old items 40 to 44.
        val before = if (pageNumber == 1) emptyList() else persistenceFacade.get(PAGES, id, Page::class.java)?.items.orEmpty()
        persistenceFacade.save(PAGES, id, Page(before.take((pageNumber - 1) * PAGE_SIZE) + items))
    }

    fun getMessage(messageId: String): Messages? = persistenceFacade.get(MESSAGE, messageId, Messages::class.java)

    fun saveMessage(message: Messages) = persistenceFacade.save(MESSAGE, message.id, message)

    fun getInterviews(key: String) = persistenceFacade.get(INTERVIEWS, key, Interviews::class.java)?.items

    fun saveInterviews(key: String, items: List<ParentTeacherInterviews>) = persistenceFacade.save(INTERVIEWS, key, Interviews(items))

    fun getMeetings(key: String) = persistenceFacade.get(MEETINGS, key, Meetings::class.java)?.items

    fun saveMeetings(key: String, items: List<ParentTeacherMeetings>) = persistenceFacade.save(MEETINGS, key, Meetings(items))

    fun getSlots(key: String) = persistenceFacade.get(SLOTS, key, Page::class.java)?.items

    fun saveSlots(key: String, items: List<MessageInfoItem>) = persistenceFacade.save(SLOTS, key, Page(items))

    /**
     * A Class object cannot name a List's element type, so each list is wrapped in its own class
     * to be read back by class.
     */
    private class Page(val items: List<MessageInfoItem>)
    private class Interviews(val items: List<ParentTeacherInterviews>)
    private class Meetings(val items: List<ParentTeacherMeetings>)

    companion object {
        // The page arithmetic in both methods counts this many items per page.
        const val PAGE_SIZE = 20
        private const val PAGES = "messagePages"
        private const val MESSAGE = "messageDetails"
        private const val INTERVIEWS = "parentTeacherInterviews"
        private const val MEETINGS = "parentTeacherMeetings"
        private const val SLOTS = "meetingSlots"
    }
}
