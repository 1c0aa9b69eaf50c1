package com.selvivex.lorvatix.widget.product;

import com.lorvatix.business.module.order.model.OrderAmountCalResponse;

import java.util.Map;

// Declared in Java so that each lease view may override getValue with the map type it builds and
// resetMoney with a nullable or non-null amount.
public interface LeaseViewInterface {


    /**
     * 清空UI态，准备展示.
     */
    void cleanUi();


    /**
     * 获取控件的参数.
     * 完整的时间光就是起始时间，完整时间已经工作时长等
     */
    Map<String, Object> getValue();


    /**
     * 展示金额相关操作.
     * @param priceDesc  金额描述
     * @param spanPriceDesc  一口价比较
     * @param monthDesc  一个月
     */
    void formatPriceElement(String priceDesc, String spanPriceDesc, String monthDesc);


    /**
     * 处理金额试算后在UI上展示的话术
     */
    void resetMoney(OrderAmountCalResponse amount);



}
