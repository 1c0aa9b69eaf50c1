package com.hyphenate.easeui.dao;

/**
 * 本地保存的聊天联系人：当前用户（userId）的一个联系人（contractId）的昵称和头像。
 * type: 1 为自己的资料，2 为收到消息的对方。
 */
public class EaseContractEntity {

    private Long id;
    private String userId;
    private String contractId;
    private String nickName;
    private String avatar;
    private int type;

    public EaseContractEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
