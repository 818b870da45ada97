package com.quatetix.gplayapi.data.models

/** Stand-in for gplayapi's session: the account an anonymous sign-in gave and the token the store takes. */
data class AuthData(val email: String = "", val authToken: String = "")
