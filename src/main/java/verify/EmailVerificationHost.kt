package verify

/** The host of the email-code screen; LoginFragment's host (LoginActivity) is the only one. */
interface EmailVerificationHost
