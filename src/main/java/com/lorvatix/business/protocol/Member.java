/*
 * Groups a completion time string, an optional total amount and a list of trade items.
 */
package com.lorvatix.business.protocol;

import java.util.List;

public class Member {

    public String completedTimeStr;

    /**
     * A boxed Double, so it can be null when no amount is present, unlike the primitive
     * tradeAmount of each item, which defaults to 0.
     */
    public Double amount;

    public List<MemberItem> items;


    public static class MemberItem {

        public int tradeType;
        public String remark;
        public double tradeAmount;

        public MemberItem(int tradeType, String remark, double tradeAmount) {
            this.tradeType = tradeType;
            this.remark = remark;
            this.tradeAmount = tradeAmount;
        }
    }
}
