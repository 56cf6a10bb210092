package com.estimote.cloud_plugin

/**
 * Where the cloud clients send their requests: the base URL of the Estimote Cloud REST API (or of
 * a server that answers the same paths), ending in "/", e.g. "https://cloud.estimote.com/".
 */
data class CloudManagerConfiguration(val cloudEndpoint: String)
