/*
 * Carries one conversation participant's ids, role and name across Android Parcel boundaries. The
 * five fields are written as strings in a fixed order, and createFromParcel reads them back in
 * that same order. The role travels as its enum name.
 */
package com.renvirix.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.renvirix.data.entities.ConversationUserRole

data class ParticipantInfo(
    val conversationId: String,
    val participantId: String,
    val role: ConversationUserRole,
    val firstName: String,
    val lastName: String
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Write order must stay identical to the read order in createFromParcel, since Parcel fields
     * are positional.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(conversationId)
        writeString(participantId)
        writeString(role.name)
        writeString(firstName)
        writeString(lastName)
    }

    companion object CREATOR : Parcelable.Creator<ParticipantInfo> {
        override fun createFromParcel(parcel: Parcel): ParticipantInfo {
            return with(parcel) {
                // requireNotNull throws IllegalArgumentException on any null string. valueOf
                // throws if the stored name no longer matches a ConversationUserRole constant.
                ParticipantInfo(
                    requireNotNull(readString()),
                    requireNotNull(readString()),
                    ConversationUserRole.valueOf(requireNotNull(readString())),
                    requireNotNull(readString()),
                    requireNotNull(readString())
                )
            }
        }

        override fun newArray(size: Int): Array<ParticipantInfo?> = arrayOfNulls(size)
    }
}
