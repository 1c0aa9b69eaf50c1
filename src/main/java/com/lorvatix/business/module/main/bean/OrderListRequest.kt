package com.lorvatix.business.module.main.bean

/**
 * Request body of b/list: the home list (index) or the orders tab, a keyword and a status filter.
 */
class OrderListRequest {
    var index: Boolean = false
    var keyword: String? = null
    var pageNum: Int = 1
    var status: Int? = null
}
