package com.selvivex.lib.router

object RC {
    const val SCHEME = "kbbs" // 路由的协议名
    const val PAGE = "page" // 页面
    const val ACTION = "action" // 行为

    // page下面的二级页面
    const val PAGE_WEB = "/webview" // 通用WEBView页面
    const val PAGE_TIMER = "/timer" // 设备定时
    const val PAGE_SETTING = "/setting" // 设置
    const val PAGE_FEEDBACK = "/feedback" // 反馈
    const val PAGE_MSG_LIST = "/message_list" // 消息列表
    const val PAGE_BILL_LIST = "/bill_list" // 账单列表
    const val PAGE_LOGIN = "/login" // 登录
    const val PAGE_HOME = "/home" // 首页
    const val PAGE_DEVICE_LIST = "/device_list" // 设备管理
    const val PAGE_MY_DEVICE = "/my_device_info" // 我的设备信息
    const val PAGE_USER_INFO = "/user_info" // 个人资料
    const val PAGE_IMAGE_VIEWER = "/image_viewer" // 图片浏览器
    const val PAGE_ORDER_LIST = "/order_list" // 我的工单
    const val PAGE_ORDER_DETAIL = "/order_detail" // 工单详情
    const val PAGE_BIDDING= "/order_bidding" // 招商列表
    const val PAGE_BIDDING_DETAIL= "/order_bidding_detail" // 招商详情
    const val PAGE_ORDER_CONFIRM= "/order_confirm" // 确认订单
    const val PAGE_LIVE= "/live" //直播播放页



    // 服务标识
    const val SERVICE_TOKEN = "service_token"

    const val SERVICE_USER = "service_user"

}
