package app.login.flow

/**
 * What a sign-in provider tells of the account, copied onto the Parse user when it is associated
 * (User.associateUser): the email, names and, for Google and Facebook, the provider's id and
 * avatar.
 */
data class ProviderAuthData @JvmOverloads constructor(
    val email: String?,
    val password: String?,
    val firstName: String?,
    val lastName: String?,
    val fullName: String?,
    val country: String?,
    val providerId: String? = null,
    val avatarUrl: String? = null
)
