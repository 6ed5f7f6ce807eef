package verify

/** The email a sign-in code was sent to, and the form such a code takes (the server's six digits). */
class CodeVerifier(val email: String, val codeRegex: Regex = Regex("[0-9]{6}"))
