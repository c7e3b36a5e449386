/*
 * Shows the slots of one or more meetings and lets a parent pick and book one. The meeting ids and
 * the parent flag travel in the intent built by newIntent and reach BookMeetingViewModel as
 * constructor parameters. The activity only forwards slot and button clicks to the view model and
 * renders its slots and canBook streams. The book button exists only for parents, so a teacher
 * sees a list without it.
 */
package com.renvirix.presentation.screen.meeting.book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.renvirix.R
import com.renvirix.common.extension.setOnSingleClickListener
import com.renvirix.common.extension.visibleOrGone
import com.renvirix.data.entities.ParentTeacherMeetings
import com.renvirix.presentation.adapter.meeting.MeetingSlotsAdapter
import com.renvirix.presentation.base.activity.BaseNewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Booking a parent-teacher meeting: the slots of the class's meeting days; a parent books one.
 */
class BookMeetingActivity : BaseNewActivity<BookMeetingViewModel>() {

    /**
     * Koin passes the parent flag and the meeting ids; a missing ids extra becomes an empty list,
     * so no slots are loaded.
     */
    override val viewModel: BookMeetingViewModel by viewModel {
        parametersOf(isParent, intent.getStringArrayListExtra(EXTRA_MEETING_IDS).orEmpty())
    }

    @BindView(R.id.nc_toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.rv_slots)
    lateinit var rvSlots: RecyclerView

    @BindView(R.id.btn_book)
    lateinit var btnBook: Button

    /**
     * Read from the intent on each access; without the extra it is false and the screen acts as
     * the teacher view.
     */
    private val isParent get() = intent.getBooleanExtra(EXTRA_IS_PARENT, false)

    private val slotsAdapter = MeetingSlotsAdapter { viewModel.onSlotClicked(it) }

    override fun getLayoutId() = R.layout.activity_book_meeting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.title = intent.getStringExtra(EXTRA_TITLE)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        rvSlots.layoutManager = LinearLayoutManager(this)
        rvSlots.adapter = slotsAdapter
        btnBook.visibleOrGone(isParent)
        btnBook.setOnSingleClickListener { viewModel.onBookClicked() }
        viewModel.slots.observe(this) { slotsAdapter.submitList(it) }
        viewModel.canBook.observe(this) { btnBook.isEnabled = it }
    }

    companion object {
        private const val EXTRA_IS_PARENT = "EXTRA_IS_PARENT"
        private const val EXTRA_MEETING_IDS = "EXTRA_MEETING_IDS"
        private const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * The title joins the distinct non-null titles with commas: titles "Math", null, "Math",
         * "Art" give "Math, Art".
         */
        fun newIntent(context: Context, isParent: Boolean, meetings: List<ParentTeacherMeetings>): Intent =
            Intent(context, BookMeetingActivity::class.java)
                .putExtra(EXTRA_IS_PARENT, isParent)
                .putStringArrayListExtra(EXTRA_MEETING_IDS, ArrayList(meetings.map { it.id }))
                .putExtra(EXTRA_TITLE, meetings.mapNotNull { it.title }.distinct().joinToString())
    }
}
