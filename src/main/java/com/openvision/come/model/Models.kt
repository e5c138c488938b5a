package com.openvision.come.model

/** The backend's answer; [data] is already the payload class. */
data class ApiResponse(val code: Int, val msg: String?, val data: Any?)

data class Channel(val fb_key: String?)

data class ChannelConfirmRes(val activity: String?, val routePath: String?, val attributionParent: String?)

/**
 * loginStatus 5 makes LoginLaunchBlock skip binding the push token.
 */
data class GuestLoginResponse(val loginStatus: Int, val accessToken: String?, val uid: String?, val routePath: String?)
