package com.selvivex.lorvatix.widget.product

import com.lorvatix.business.module.order.model.OrderAmountCalResponse

interface LeaseViewInterface {


    /**
     * 清空UI态，准备展示.
     */
    fun cleanUi()


    /**
     * 获取控件的参数.
     * 完整的时间光就是起始时间，完整时间已经工作时长等
     */
    fun getValue():Map<String,Any>


    /**
     * 展示金额相关操作.
     * @param priceDesc  金额描述
     * @param spanPriceDesc  一口价比较
     * @param monthDesc  一个月
     */
    fun formatPriceElement(priceDesc:String,spanPriceDesc:String,monthDesc:String)


    /**
     * 处理金额试算后在UI上展示的话术
     */
    fun resetMoney(amount: OrderAmountCalResponse)



}
