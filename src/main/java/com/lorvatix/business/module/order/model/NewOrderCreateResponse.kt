package com.lorvatix.business.module.order.model

/**
 * The answer of b/add; a non-null answer means the order was created.
 */
class NewOrderCreateResponse
