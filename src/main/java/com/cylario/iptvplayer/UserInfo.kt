/*
 * Holds account fields that Gson maps from the named JSON keys. Each one is nullable and defaults
 * to null.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("username")         val username: String? = null,
    @SerializedName("password")         val password: String? = null,
    @SerializedName("message")          val message: String? = null,
    @SerializedName("auth")             val auth: Int? = null,
    @SerializedName("status")           val status: String? = null,
    @SerializedName("exp_date")         val expDate: String? = null,
    @SerializedName("is_trial")         val isTrial: String? = null,
    @SerializedName("active_cons")      val activeConnections: String? = null,
    @SerializedName("max_connections")  val maxConnections: String? = null,
    @SerializedName("created_at")       val createdAt: String? = null,
) {
    /**
     * Only an auth of exactly 1 counts; null or any other number gives false.
     */
    fun isAuthenticated(): Boolean = auth == 1
    /**
     * Case is ignored, so "ACTIVE" passes; a null status gives false.
     */
    fun isActive(): Boolean        = status.equals("Active", ignoreCase = true)
}
