package com.galmefen.piano.keyboard.campaign.referrals

import serialization.JsonFieldName

/**
 * Reward day counts from config; predicate may be null.
 */
data class ReferFriendConfigParams(
    @JsonFieldName("predicate")
    val predicate: String?,
    @JsonFieldName("inviterRewardDays")
    val inviterRewardDays: Int,
    @JsonFieldName("inviteeRewardDays")
    val inviteeRewardDays: Int
) {
}
