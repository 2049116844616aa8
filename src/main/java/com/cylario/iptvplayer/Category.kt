/*
 * Category read by Gson from the category_id, category_name and parent_id keys, where every field
 * may be null.
 */
package com.cylario.iptvplayer

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("category_id") val categoryId: String? = null,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("parent_id") val parentId: Int? = null
)
