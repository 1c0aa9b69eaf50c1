package com.lorvatix.business.protocol;

import java.util.List;

/**
 * The member's bank cards (wallet/bankCard/list/get).
 */
public class BankCardProtocol {
    public List<BankCardVOListBean> bankCardVOList;

    public static class BankCardVOListBean {
        public String bankCardId;
        public String bankCardNo;
        public String bankName;
        public String phone;
        /** 1 is a debit card. */
        public int cardType;
        public boolean defaultBank;
        /** Picked in a card list; not sent by the server. */
        private transient boolean checked;

        public void setDefaultBank(boolean defaultBank) {
            this.defaultBank = defaultBank;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
