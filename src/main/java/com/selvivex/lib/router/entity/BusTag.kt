/*
 * Shared constant tags, each a distinct lowercase string, for posting and matching events.
 * Defining them once keeps sender and receiver tags identical.
 */
package com.selvivex.lib.router.entity

object BusTag {
    const val TAG_TOKEN_INVALIDATE: String = "tag_token_invalidate"
    const val TAG_LOGOUT: String = "tag_logout"
    const val TAG_REFRESH_USER_INFO: String = "tag_refresh_user_info"
    const val TAG_REFRESH_USER_INFO_UI: String = "tag_refresh_user_info_ui"
    const val TAG_REFRESH_ORDER_LIST: String = "tag_refresh_order_list"
    const val TAG_BIDDING_SUCCESS: String = "tag_bidding_success"
    const val TAG_APP_BACKGROUND: String = "tag_app_background"

}
