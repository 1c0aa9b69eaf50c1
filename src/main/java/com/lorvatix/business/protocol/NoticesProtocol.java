/*
 * Holds a notice count and a list of notice entries.
 */
package com.lorvatix.business.protocol;

import java.util.List;

public class NoticesProtocol {

    /**
     * Stored separately, not computed from the size of messageRespList.
     */
    public int total;
    public List<ListBean> messageRespList;

    public static class ListBean {

        public String messageId;
        public String messageContent;
        public int readStatus;
        /**
         * A long here, unlike the string sysUpdateTime in wallet records.
         */
        public long sysUpdateTime;
    }
}
