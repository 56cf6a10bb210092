/*
 * Holds an immutable string key paired with its string value.
 */
package com.daltano.app.senior.model

data class KeyValueModel(val key: String, val value: String)
