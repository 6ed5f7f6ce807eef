package campaign

/** A screen that waits on the install campaign (its voucher) before going on, as onboarding does. */
interface CampaignCallback
