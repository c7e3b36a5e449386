package com.renvirix.presentation.model.main

import android.os.Parcelable
import com.renvirix.data.entities.DriveParams
import com.renvirix.data.entities.FoxServicesParams
import com.renvirix.data.entities.PortfolioParams
import com.renvirix.data.model.conversations.ConversationsParams
import com.renvirix.data.model.holdernews.HolderNewsParams
import com.renvirix.data.model.message.MessageItemParams
import com.renvirix.data.model.message.MessagesParams
import kotlinx.parcelize.Parcelize

/**
 * Push intent
 */
@Parcelize
data class PushIntent(
        val messageItemParams: MessageItemParams? = null,
        val messagesParams: MessagesParams? = null,
        val conversationsParams: ConversationsParams? = null,
        val holderNewsParams: HolderNewsParams? = null,
        val driveParams: DriveParams? = null,
        val portfolioParams: PortfolioParams? = null,
        val foxServicesParams: FoxServicesParams? = null,
        val classId: String?,
        val childId: String?,
        val schoolId: String? = null,
        val needCheckLogin: Boolean = false,
        val needOpenChats: Boolean = false,
        val needOpenFoxServices: Boolean = false,
        val schoolName: String = "",
        val token: String? = null
) : Parcelable
