/*
 * Loads the feed one page at a time into a single list held in a state flow, and activityFeed
 * turns that list into sectioned display entries. Every load goes through load: a new call cancels
 * the running one, a reload starts at page 0 and replaces the list, and a next page is appended to
 * it. For the class feed, each fetch first reads the current inventory and picks the pupil or
 * teacher endpoint from it. For the whole feed, loading page 0 also marks the feed as seen.
 */
package com.renvirix.presentation.screen.feed.main

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.renvirix.R
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.model.feed.ActivityFeedItems
import com.renvirix.data.source.feed.FeedRepository
import com.renvirix.domain.feed.UpdateLastSeenFeedUseCase
import com.renvirix.domain.inventory.CurrentInventoryFlowUseCase
import com.renvirix.domain.model.CurrentInventory
import com.renvirix.domain.model.FeedItem
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.domain.model.toFeedItem
import com.renvirix.presentation.base.viewmodel.BaseViewModel
import com.renvirix.presentation.base.viewmodel.DialogInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * The activity feed in pages: the user's whole feed, or with isClassFeed the feed of the current
 * class or child. Unseen entries are listed as recent; opening the whole feed marks it seen.
 */
class FeedViewModel(
    private val isClassFeed: Boolean,
    private val feedRepository: FeedRepository,
    currentInventoryFlowUseCase: CurrentInventoryFlowUseCase,
    private val updateLastSeenFeedUseCase: UpdateLastSeenFeedUseCase
) : BaseViewModel() {

    /** The class (or the child) whose feed this is, and whether the user is a parent there. */
    class FeedClassName(val isParent: Boolean, val name: Name)

    fun interface Name {
        fun asString(context: Context): String
    }

    /**
     * For the whole feed this flow is empty, so feedClassName never emits. Results without a value
     * are dropped, so fetch waits for the first inventory that has one.
     */
    private val currentInventory: Flow<CurrentInventory> =
        if (isClassFeed) currentInventoryFlowUseCase(CurrentInventoryFlowUseCase.Params()).mapNotNull { it.getValueOrNull() }
        else emptyFlow()

    /**
     * The user counts as a parent when the inventory is a pupil's; the name ignores the context
     * and is always the inventory's own name.
     */
    val feedClassName: Flow<FeedClassName> =
        currentInventory.map { FeedClassName(it.type == CurrentInventory.Type.PUPIL, Name { _ -> it.name }) }

    /**
     * Null until the first page arrives, so activityFeed emits nothing before then rather than an
     * empty state.
     */
    private val items = MutableStateFlow<List<ActivityFeedItems>?>(null)
    private var nextPage = 0
    private var isLastPage = false
    private var loadJob: Job? = null

    val activityFeed: Flow<List<FeedItem>> = items.filterNotNull().map { it.toFeedItems() }

    init {
        load(reload = true, force = false)
    }

    fun loadNextPage() {
        // Skips when the last page was reached or a load is still running, so repeated scroll
        // callbacks do not cancel a load in flight.
        if (!isLastPage && loadJob?.isActive != true) load(reload = false, force = false)
    }

    fun manualRefresh() = load(reload = true, force = true)

    fun updateFeedItems() = load(reload = true, force = true)

    private fun load(reload: Boolean, force: Boolean) {
        // Cancelling first lets a refresh win over a pending next page; the cancelled job leaves
        // items, nextPage and isLastPage as they were.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val page = if (reload) 0 else nextPage
            showProgressLiveData.value = true
            try {
                val loaded = fetch(page, force)
                // A page shorter than the page size is taken as the last. If the size were 20, a
                // page of 20 leaves isLastPage false and a page of 7 sets it.
                isLastPage = loaded.size < PersistenceFacade.FEED_PAGE_SIZE
                nextPage = page + 1
                // On a reload the list becomes page 0 alone; on a next page the loaded items are
                // appended after those already held.
                items.value = (if (reload) emptyList() else items.value.orEmpty()) + loaded
                if (!isClassFeed && page == 0) {
                    // A failure to save the seen mark is swallowed, so it cannot turn a loaded
                    // page into an error dialog, and the last-seen update still runs.
                    runCatching { feedRepository.saveSeenGlobalFeed() }
                    updateLastSeenFeedUseCase(UpdateLastSeenFeedUseCase.Params())
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer load or by the scope is not reported as
                // a server error.
                throw e
            } catch (e: Exception) {
                showErrorActionLiveData.value = DialogInfo(R.string.server_error_message)
            } finally {
                showProgressLiveData.value = false
            }
        }
    }

    private suspend fun fetch(page: Int, force: Boolean): List<ActivityFeedItems> {
        if (!isClassFeed) return feedRepository.getItems(page, force)
        // Suspends until the first inventory with a value; a missing school id is sent as an empty
        // string.
        val inventory = currentInventory.first()
        val schoolId = inventory.schoolId.orEmpty()
        return if (inventory.type == CurrentInventory.Type.PUPIL) {
            // For a pupil, the pupil id is used when present, and the inventory id otherwise.
            feedRepository.getPupilItems(page, schoolId, inventory.pupilId ?: inventory.id, force)
        } else {
            feedRepository.getTeacherItems(page, schoolId, inventory.id, force)
        }
    }

    /** Unseen entries under "recent", seen ones under "earlier"; the footer once all are loaded. */
    private fun List<ActivityFeedItems>.toFeedItems(): List<FeedItem> {
        // partition keeps the original order within each group; unseen entries go first, to
        // recent.
        val (recent, earlier) = partition { !it.seen }
        val entries = if (isEmpty()) listOf(FeedItem.EmptyState)
        else recent.section(FeedItem.HeaderRecent) + earlier.section(FeedItem.HeaderEarlier)
        // Example: two unseen and one seen entry on the last page give Introduction, HeaderRecent,
        // two entries, HeaderEarlier, one entry, Footer. With no entries there is no footer.
        return listOf(FeedItem.Introduction) + entries + listOfNotNull(FeedItem.Footer.takeIf { isLastPage && isNotEmpty() })
    }

    private fun List<ActivityFeedItems>.section(header: FeedItem): List<FeedItem> =
        if (isEmpty()) emptyList() else listOf(header) + map { it.toFeedItem() }
}
