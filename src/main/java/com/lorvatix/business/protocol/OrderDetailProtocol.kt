/*
 * Holds one order's details as a mutable data class: address and contact, rental and work times,
 * goods, integer status codes, amounts, and two nested records for the refund and the work start
 * and end times. Each constructor parameter is non-null and has no default, so a caller must
 * supply every value, including both nested objects. The generated equals, hashCode, toString and
 * copy use every constructor property, with the nested records compared by their own generated
 * equals.
 */
package com.lorvatix.business.protocol

/**
 * Every property is a var, so an instance's equals and hashCode change whenever a field is
 * reassigned. An order used as a HashMap key or stored in a HashSet and then edited may no longer
 * be found there.
 */
data class OrderDetailProtocol (
        /**
         * 地址详情
         */
        var fullAddress: String,

        /**
         * 订单ID
         */
        var orderId: String,

        /**
         * 匹配超时时间
         */
        var matchTimeout: Long,

        /**
         * 联系人名称
         */
        var realName: String,

        /**
         * 联系人电话
         */
        var phone: String,

        /**
         * 租用时长
         */
        var rentHours: Long,

        /**
         * 订单状态
         */
        var orderStatus: Int,

        /**
         * 订单状态描述
         */
        var orderStatusDesc: String,

        /**
         * 匹配状态
         */
        var matchStatus: Int,

        /**
         * 开始时间
         */
        var rentStartTime: Long,

        /**
         * 结束时间
         */
        var rentEndTime: Long,

        /**
         * 型号
         */
        var goodsModel: String,

        /**
         * 商品描述
         */
        var goodsDesc : String,


        /**
         * 设备
         */
        var categoryName: String,

        /**
         * 工作时间
         */
        var workHours: Long,

        /**
         * 接单状态
         */
        var workStatus: Int,

        /**
         * 用户环信用户名
         */
        var easeMobUserName: String,

        /**
         * 用户等待接单时间
         */
        var countDownTimer: Long,

        /**
         * 地址
         */
        var location: String,

        /**
         * 头像链接
         */
        var headUrl: String,

        /**
         * 备注
         */
        var remark: String,

        /**
         * 订单创建时间
         */
        var createTime: Long,

        /**
         * 支付时间
         */
        var paytime: Long,

        /**
        订单金额
         */
        var orderAmount: Double,

        /**
         * 退款
         */
        var refund: ReFund,

        /**
         * 订单执行时间
         */
        var orderWork: OrderWork,

        /**
         * 是否需要验证码核销
         */
        var needWriteOff: Boolean,

        /**
         * 分类的顶级
         */
        var topCategoryId: Int,

        /**
         * 计价方式
         */
        var valuationMethod: Int,

        /**
         * 数量
         */
        var quantity: Int,

        /**
         * 数量描述
         */
        var quantityDesc: String,

        /**
         * 单价
         */
        var priceDesc: String,

        /**
         * 计价方式描述
         */
        var valuationMethodStr: String,


        /**
         * 实际支付金额
         */
        var actualPayAmount: Double,

        /**
         *  实际收益
         */
        var income: Double,

        /**
         * 订单类型
         */
        var orderType: Int,

        /**
          优惠金额
         */
        var discountAmount: Double

){
    /**
     * copy() on the outer class is shallow: the copy shares the same ReFund and OrderWork
     * instances. Reassigning refundAmount on one order's refund therefore also changes what the
     * other order sees.
     */
    data class ReFund(
            var id: Long,
            var refundId: String,
            var orderId: String,
            /**
             * 退款金额
             */
            var refundAmount: Double,

            //状态
            var refundStatus: Int,

            var refundType: Int,

            var operateSource: Int

    )

    //记录工作开始时间和结束时间
    data class OrderWork(
            //开始时间
            var startTime: Long,
            //结束时间
            var endTime: Long
    )
}
