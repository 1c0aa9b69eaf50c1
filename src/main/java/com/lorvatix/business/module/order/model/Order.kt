package com.lorvatix.business.module.order.model

/**
 * One record of [OrderListResponse].
 */
class Order
