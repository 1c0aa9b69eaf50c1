/*
 * Models wallet withdrawal history as three nested levels. The top level holds a total count and a
 * list of monthly entries. Each month holds a list of groups, and each group holds a list of
 * individual wallet records. Every field is private and read or written only through its getter
 * and setter. The month and group levels use boxed Double and Long, which can be null, while
 * record fields are primitives that default to 0.
 */
package com.lorvatix.business.protocol;

import java.util.List;

public class WalletRecordProtocol {

    /**
     * Stored independently of the list below, not derived from its size.
     */
    private int total;
    private List<WithdrawRecordDtoListBean> withdrawRecordDtoList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it affect this object.
     * The list can be null if never set.
     */
    public List<WithdrawRecordDtoListBean> getWithdrawRecordDtoList() {
        return withdrawRecordDtoList;
    }

    public void setWithdrawRecordDtoList(List<WithdrawRecordDtoListBean> withdrawRecordDtoList) {
        this.withdrawRecordDtoList = withdrawRecordDtoList;
    }

    /**
     * One month of history, with its label, a month amount and the groups that fall in it.
     */
    public static class WithdrawRecordDtoListBean {

        private String month;
        /**
         * A boxed Double, so it is null when unset. A caller that unboxes it into a double must
         * check for null first, or a NullPointerException is thrown.
         */
        private Double monthAmount;
        private List<GroupedWithDrawRecordBean> groupedWithdrawRecordDtoList;

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public List<GroupedWithDrawRecordBean> getGroupedWithdrawRecordDtoList() {
            return groupedWithdrawRecordDtoList;
        }

        public void setGroupedWithdrawRecordDtoList(List<GroupedWithDrawRecordBean> groupedWithdrawRecordDtoList) {
            this.groupedWithdrawRecordDtoList = groupedWithdrawRecordDtoList;
        }

        public Double getMonthAmount() {
            return monthAmount;
        }

        public void setMonthAmount(Double monthAmount) {
            this.monthAmount = monthAmount;
        }

        /**
         * One group of records, tied to an order id, with a group amount and a completion time
         * given both as a Long and as a display string.
         */
        public static class GroupedWithDrawRecordBean {

            private Double amount;
            private String completedTimeStr;
            /**
             * Nothing here keeps this value in step with completedTimeStr, so the two can disagree
             * if set separately.
             */
            private Long completedTime;
            private List<WalletRecordListBean> walletRecordList;
            private String orderId;

            public String getOrderId() {
                return orderId;
            }

            public void setOrderId(String orderId) {
                this.orderId = orderId;
            }

            public Double getAmount() {
                return amount;
            }

            public void setAmount(Double amount) {
                this.amount = amount;
            }

            public String getCompletedTimeStr() {
                return completedTimeStr;
            }

            public void setCompletedTimeStr(String completedTimeStr) {
                this.completedTimeStr = completedTimeStr;
            }

            /**
             * Returns a Long that may be null. Assigning it straight to a long unboxes it and
             * throws a NullPointerException when it is null.
             */
            public Long getCompletedTime() {
                return completedTime;
            }

            public void setCompletedTime(Long completedTime) {
                this.completedTime = completedTime;
            }

            /**
             * Like the other list getters, this hands back the stored reference itself.
             */
            public List<WalletRecordListBean> getWalletRecordList() {
                return walletRecordList;
            }

            public void setWalletRecordList(List<WalletRecordListBean> walletRecordList) {
                this.walletRecordList = walletRecordList;
            }

            /**
             * A single wallet record. Its numeric fields are primitives, so an unset amount, fee,
             * rate, type or status reads as 0 rather than null.
             */
            public static class WalletRecordListBean {

                /**
                 * An int id kept alongside the string walletRecordId. Both are stored and neither
                 * is derived from the other.
                 */
                private int id;
                private String walletRecordId;
                private String walletId;
                private String userId;
                /**
                 * recordAmount, walletAmout, serviceFee and rate are plain doubles. No relation
                 * among them is computed or enforced in this class.
                 */
                private double recordAmount;
                private double walletAmout;
                private double serviceFee;
                private double rate;
                private int recordType;
                private int recordStatus;
                private int deleteStatus;
                private String remark;
                /**
                 * completedTime and createTime are primitive longs here, unlike the boxed Long in
                 * the group above, so they can never be null.
                 */
                private long completedTime;
                private long createTime;
                /**
                 * Kept as a String while the other two times are longs.
                 */
                private String sysUpdateTime;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getWalletRecordId() {
                    return walletRecordId;
                }

                public void setWalletRecordId(String walletRecordId) {
                    this.walletRecordId = walletRecordId;
                }

                public String getWalletId() {
                    return walletId;
                }

                public void setWalletId(String walletId) {
                    this.walletId = walletId;
                }

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                public double getRecordAmount() {
                    return recordAmount;
                }

                public void setRecordAmount(double recordAmount) {
                    this.recordAmount = recordAmount;
                }

                /**
                 * The getter and setter keep the walletAmout spelling of the field.
                 */
                public double getWalletAmout() {
                    return walletAmout;
                }

                public void setWalletAmout(double walletAmout) {
                    this.walletAmout = walletAmout;
                }

                public double getServiceFee() {
                    return serviceFee;
                }

                public void setServiceFee(double serviceFee) {
                    this.serviceFee = serviceFee;
                }

                public double getRate() {
                    return rate;
                }

                public void setRate(double rate) {
                    this.rate = rate;
                }

                public int getRecordType() {
                    return recordType;
                }

                public void setRecordType(int recordType) {
                    this.recordType = recordType;
                }

                public int getRecordStatus() {
                    return recordStatus;
                }

                public void setRecordStatus(int recordStatus) {
                    this.recordStatus = recordStatus;
                }

                public int getDeleteStatus() {
                    return deleteStatus;
                }

                public void setDeleteStatus(int deleteStatus) {
                    this.deleteStatus = deleteStatus;
                }

                public String getRemark() {
                    return remark;
                }

                public void setRemark(String remark) {
                    this.remark = remark;
                }

                public long getCompletedTime() {
                    return completedTime;
                }

                public void setCompletedTime(long completedTime) {
                    this.completedTime = completedTime;
                }

                public long getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(long createTime) {
                    this.createTime = createTime;
                }

                public String getSysUpdateTime() {
                    return sysUpdateTime;
                }

                public void setSysUpdateTime(String sysUpdateTime) {
                    this.sysUpdateTime = sysUpdateTime;
                }
            }
        }
    }
}
