/*
 * Carries the result of a login: a token, user and project ids, a phone number, a flag for whether
 * a password must still be set, an auth status, and two nested objects for messaging credentials
 * and third-party platform data. Every field is public and also has a getter and setter, so
 * callers can use either form. No setter validates its input. Unset numbers stay 0, the boolean
 * stays false and references stay null.
 */
package com.lorvatix.business.protocol;

public class LoginProtocol {

    public String token;
    public String userId;
    public String phone;
    /**
     * Defaults to false when the source data leaves it unset.
     */
    public boolean needSetPassword;
    public String projectId;
    public EaseMobDtoProtocol easeMobDto;
    public String unionId;
    /**
     * Stored apart from the authStatus inside thirdPlatformUserDTO. Nothing here keeps the two
     * values in step, so setting one leaves the other unchanged.
     */
    public int authStatus;
    public thirdPlatformUserDTOBean thirdPlatformUserDTO;

    public EaseMobDtoProtocol getEaseMobDto() {
        return easeMobDto;
    }

    public void setEaseMobDto(EaseMobDtoProtocol easeMobDto) {
        this.easeMobDto = easeMobDto;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isNeedSetPassword() {
        return needSetPassword;
    }

    public void setNeedSetPassword(boolean needSetPassword) {
        this.needSetPassword = needSetPassword;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public thirdPlatformUserDTOBean getThirdPlatformUserDTO() {
        return thirdPlatformUserDTO;
    }

    public void setThirdPlatformUserDTO(thirdPlatformUserDTOBean thirdPlatformUserDTO) {
        this.thirdPlatformUserDTO = thirdPlatformUserDTO;
    }

    /**
     * Static nested holder for an auth status and a contract number, so it can be built without an
     * enclosing LoginProtocol instance.
     */
    public static class thirdPlatformUserDTOBean {

        public int authStatus;
        public String contractNo;

        public int getAuthStatus() {
            return authStatus;
        }

        public void setAuthStatus(int authStatus) {
            this.authStatus = authStatus;
        }

        public String getContractNo() {
            return contractNo;
        }

        public void setContractNo(String contractNo) {
            this.contractNo = contractNo;
        }
    }
}
