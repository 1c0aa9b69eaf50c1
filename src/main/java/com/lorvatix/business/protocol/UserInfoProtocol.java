package com.lorvatix.business.protocol;

/**
 * The member's profile (member/getPersonalInformation). createTime is in seconds; authStatus 1 is
 * verified, 2 under review; goodsRealAuditStatus "2" means the member's device passed its audit.
 */
public class UserInfoProtocol {
    public String phone;
    public String realName;
    public String idCard;
    public String headUrl;
    public int authStatus;
    public long createTime;
    public boolean allNotify;
    public boolean infoNotify;
    public String goodsRealAuditStatus;
    public int goodsStatus;
    public int takeOrderStatus;
    public LoginProtocol.thirdPlatformUserDTOBean thirdPlatformUserDTO;

    public boolean isAllNotify() {
        return allNotify;
    }

    public boolean isInfoNotify() {
        return infoNotify;
    }
}
