/*
 * Gson-mapped referral configuration: an optional predicate and the premium days granted to the
 * inviter and the invitee.
 */
package com.galmefen.piano.keyboard.campaign.referrals

import com.google.gson.annotations.SerializedName

data class ReferFriendConfigParams(
    @SerializedName("predicate")
    val predicate: String?,
    @SerializedName("inviterRewardDays")
    val inviterRewardDays: Int,
    @SerializedName("inviteeRewardDays")
    val inviteeRewardDays: Int
) {
}
