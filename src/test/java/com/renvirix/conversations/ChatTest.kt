/*
 * Tests the chat conversation screen and the conversations badge by opening conv-2 as a teacher or
 * a parent and reading the attached rows of the messages list. openChat picks the user and class
 * and builds the activity from its newIntent. pick drives the add-file sheet and answers the
 * system picker with a content URI whose bytes are registered on the shadow content resolver. The
 * failure tests delete backend records after the screen has loaded, so the next request fails, and
 * then refused checks the message that is shown.
 */
package com.renvirix.conversations

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.renvirix.R
import com.renvirix.common.Constants
import com.renvirix.data.helpers.NotificationHelper
import com.renvirix.main.MainTest
import com.renvirix.presentation.dialog.AddFileBottomSheetDialog
import com.renvirix.presentation.screen.conversations.chat.ChatConversationActivity
import com.renvirix.ui.fragments.discussions.DiscussionVideoCallActivity
import com.renvirix.ui.views.CustomBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import android.app.AlertDialog as PlatformDialog
import androidx.appcompat.app.AlertDialog

class ChatTest : MainTest() {

    /** The seeded user's chat "Maths homework". */
    private fun openChat(email: String): ChatConversationActivity {
        online()
        // A parent also needs the pupil, so pupil-1 is passed only when the email starts with
        // parent.
        choose(email, "class-1", if (email.startsWith("parent")) "pupil-1" else null)
        val intent = ChatConversationActivity.newIntent(RuntimeEnvironment.getApplication(), "conv-2")
        return Robolectric.buildActivity(ChatConversationActivity::class.java, intent).setup().get()
    }

    /**
     * Lists only the rows attached to the RecyclerView; a missing list gives an empty list.
     */
    private val Activity.rows get() = findViewById<RecyclerView?>(R.id.rv_messages)?.children?.toList().orEmpty()

    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /**
     * Gives null when the row has no attachment list and an empty list when the list has no
     * children.
     */
    private fun View.files() = findViewById<RecyclerView>(R.id.rv_message_attachments)?.children?.map { it.text(R.id.tv_file_name) }?.toList()

    /** Taps the add-file button and picks a file of that name in the system picker. */
    private fun ChatConversationActivity.pick(name: String, bytes: ByteArray = "content of $name".toByteArray()) {
        findViewById<View>(R.id.iv_add_file).performClick()
        // Searches the child fragments of each of the screen's fragments and takes the last sheet
        // that has a view; clicking its root view starts the picker.
        fun dialog() = supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<AddFileBottomSheetDialog>().lastOrNull { it.view != null }
        waitUntil { dialog() != null }
        dialog()!!.requireView().performClick()
        // The bytes are registered under a content URI named after the file so the screen can read
        // them. By default they are the text content of followed by the name.
        val uri = Uri.parse("content://picker/$name")
        shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // Answers the picker that was started for a result with RESULT_OK and that URI.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun aParentSendsTextWithAnImageAndAPdfRestrictedAndOversizedFilesAreRefused() {
        val chat = openChat("parent@example.com")
        waitUntil { chat.rows.size > 2 }

        // An executable type is refused by its kind, and a file one byte over
        // Constants.ATTACHMENT_SIZE_LIMIT is refused by its size.
        chat.pick("setup.exe")
        refused("Files of this type cannot be sent.")
        chat.pick("film.mp4", ByteArray(Constants.ATTACHMENT_SIZE_LIMIT.toInt() + 1))
        refused("The attachments are too large.")

        // An accepted file shows its name as the toolbar title; a refused pick in between must not
        // drop the file accepted before it.
        chat.pick("photo.png")
        waitUntil { chat.findViewById<Toolbar>(R.id.toolbar).title == "photo.png" }
        chat.pick("run.sh")
        refused("Files of this type cannot be sent.")
        chat.pick("report.pdf")
        waitUntil { chat.findViewById<Toolbar>(R.id.toolbar).title == "report.pdf" }
        chat.findViewById<EditText>(R.id.re_answer).setText("Here are the files")
        chat.findViewById<View>(R.id.btn_send).performClick()

        // The sent message must carry both accepted files in the order picked and none of the
        // refused ones.
        waitUntil { chat.rows.any { it.text(R.id.re_message) == "Here are the files" && it.files() == listOf("photo.png", "report.pdf") } }
    }

    @Test
    fun aTextOfSpacesOnlyKeepsSendDisabled() {
        val chat = openChat("teacher@example.com")
        val send = chat.findViewById<View>(R.id.btn_send)
        chat.findViewById<EditText>(R.id.re_answer).setText("Hi")
        // Send is enabled for Hi and must turn off again once the text holds only spaces.
        waitUntil { send.isEnabled }
        chat.findViewById<EditText>(R.id.re_answer).setText("   ")
        waitUntil { !send.isEnabled }
    }

    @Test
    fun aMessagesImageOpensInThePreviewAsAnImageAndAFileDownloadsUnderItsName() {
        // Adds a File message with two attachments to conv-2 before the chat opens, so they load
        // with the history.
        backend.collection("conversationMessages").add(JsonParser.parseString(
            """{"id":"msg-f","conversationId":"conv-2","createdBy":"user-parent","content":"Files","messageType":"File","createdAt":"2026-03-26T10:00:00Z"}"""))
        listOf("photo.png", "report.pdf").forEachIndexed { i, name ->
            backend.collection("conversationAttachments").add(JsonParser.parseString(
                """{"id":"att-$i","conversationId":"conv-2","messageId":"msg-f","name":"$name","data":"JVBERi0xLjQK"}"""))
        }
        val chat = openChat("teacher@example.com")
        waitUntil { chat.rows.any { it.files() == listOf("photo.png", "report.pdf") } }

        // The first row with two attachments is the added message; clicking its first attachment
        // opens the pager on photo.png.
        chat.rows.first { it.files() != null && it.files()!!.size == 2 }
            .findViewById<RecyclerView>(R.id.rv_message_attachments).getChildAt(0).performClick()
        val pager = { chat.findViewById<ViewPager?>(R.id.attachments_pager) }
        // Page 0 must show the image view, which proves the PNG is previewed as an image.
        waitUntil { pager()?.findViewWithTag<View>("attachmentView0")?.findViewById<View>(R.id.iv_image)?.isShown == true }
        // Moving to page 1 must update the title to report.pdf and the indicator to 2 of 2.
        pager()!!.currentItem = 1
        waitUntil { chat.findViewById<Toolbar>(R.id.toolbar).title == "report.pdf" }
        assertEquals("2 of 2", chat.findViewById<TextView>(R.id.tv_page_indicator).text.toString())

        chat.findViewById<View>(R.id.action_download).performClick()
        // The toast marks the end of the download; the file is then read from the cache directory
        // under the attachment id and its name.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // Robolectric has no media store to save into; the download itself is checked.
        assertEquals("%PDF-1.4\n", java.io.File(chat.cacheDir, "att-1/report.pdf").readText())
    }

    @Test
    fun aConversationPushSetsTheUnreadBadge() {
        // Sets the first member's last read message to msg-2-2 in conv-2 and to msg-5-2 in conv-5,
        // so the badge starts empty.
        listOf("2", "5").forEach { synchronized(backend) { backend.find("conversations", "id", "conv-$it")!!.getAsJsonArray("members")[0].asJsonObject.addProperty("lastReadMessageId", "msg-$it-2") } }
        val main = openMain("teacher@example.com")
        settle()
        val bar = main.findViewById<CustomBottomNavigation>(R.id.btm_navigation_bar)
        assertNull(bar.getBadge(R.id.tab_conversations))

        synchronized(backend) { backend.collection("conversationMessages").add(JsonParser.parseString(
            """{"id":"msg-n","conversationId":"conv-2","createdBy":"user-parent","content":"Hi","createdAt":"2026-03-27T10:00:00Z"}""")) }
        // Calls the push handler directly with the new-message type and school-1; it must refresh
        // the conversations so the badge appears.
        koin<NotificationHelper>().handleMessage(mapOf("notificationType" to "PUSH_NEW_CONVERSATION_MESSAGE", "param3" to "school-1"))
        waitUntil { bar.getBadge(R.id.tab_conversations) != null }
    }

    @Test
    fun theVideoCallOpensTheConversationsRoomLink() {
        val chat = openChat("teacher@example.com")
        waitUntil { chat.rows.size > 2 }
        // The video action starts the call activity, which must in turn start an activity whose
        // data is the conversation's videoRoom URI.
        chat.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_video, 0)
        waitUntil { shadowOf(chat).peekNextStartedActivity() != null }

        val call = Robolectric.buildActivity(DiscussionVideoCallActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        waitUntil { shadowOf(call).peekNextStartedActivity() != null }
        val room = synchronized(backend) { backend.find("conversations", "id", "conv-2")!!.get("videoRoom").asString }
        assertEquals(Uri.parse(room), shadowOf(call).nextStartedActivity.data)
    }

    @Test
    fun aTranslationShowsAndTogglesBack() {
        val chat = openChat("teacher@example.com")
        val original = "Could we talk about this tomorrow?"
        // Matches with endsWith because a translated text gains a prefix, for example [Translated]
        // followed by the original.
        fun row() = chat.rows.firstOrNull { it.text(R.id.re_message)?.endsWith(original) == true }
        waitUntil { row()?.findViewById<View>(R.id.tv_translation_title)?.isShown == true }

        row()!!.findViewById<View>(R.id.tv_translation_title).performClick()
        // The tap opens a dialog, and its positive button asks for the translation.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(PlatformDialog.BUTTON_POSITIVE).performClick()
        waitUntil { row()?.text(R.id.re_message) == "[Translated] $original" }

        // A second tap on the title switches back to the original without a dialog.
        row()!!.findViewById<View>(R.id.tv_translation_title).performClick()
        waitUntil { row()?.text(R.id.re_message) == original }
    }

    @Test
    fun aTranslationOrASendThatTheBackendFailsSaysSo() {
        val chat = openChat("teacher@example.com")
        val row = { chat.rows.firstOrNull { it.text(R.id.re_message)?.endsWith("Could we talk about this tomorrow?") == true } }
        waitUntil { row()?.findViewById<View>(R.id.tv_translation_title)?.isShown == true }
        // The parent deletes the message, then the conversation.
        synchronized(backend) { backend.collection("conversationMessages").remove(backend.find("conversationMessages", "id", "msg-2-2")) }

        // With msg-2-2 gone, the translation request fails and the server error message is shown.
        row()!!.findViewById<View>(R.id.tv_translation_title).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(PlatformDialog.BUTTON_POSITIVE).performClick()
        refused(chat.getString(R.string.server_error_message))

        // With conv-2 gone, sending fails the same way; the text must first enable send so the
        // click is taken.
        synchronized(backend) { backend.collection("conversations").remove(backend.find("conversations", "id", "conv-2")) }
        chat.findViewById<EditText>(R.id.re_answer).setText("See you then")
        waitUntil { chat.findViewById<View>(R.id.btn_send).isEnabled }
        chat.findViewById<View>(R.id.btn_send).performClick()
        refused(chat.getString(R.string.server_error_message))
    }
}
