package com.smarthome.data.bean;

import com.smarthome.base.BaseBean;

/**
 * A colleague, a promoter or the signed-in user. The public fields carry the server's JSON names
 * (/login user, /user, /wzb/focusing, /user/info) and the columns of the user table; token,
 * passWord and rememberMe are kept on this device only (pref account_login_users).
 */
public class User extends BaseBean {

    public String userId;
    public String userName;
    public String nickName;
    public String deptId;
    /**
     * 0 offline, 1 online, 2 away, 3 invisible.
     */
    public int status;
    public String sign;
    public String phone;
    public String mobile;
    public String photo;
    public String thumb;

    private String token;
    private String passWord;
    private boolean rememberMe;

    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    /**
     * The name shown for a promoter: the prefix, then the nick name, or the user id when there is
     * no nick name.
     */
    public String getPromoterLabel(String prefix) {
        String name = (nickName == null || nickName.length() == 0) ? userId : nickName;
        return (prefix == null ? "" : prefix) + name;
    }

    @Override
    public String toString() {
        return "User{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", deptId='" + deptId + '\'' +
                ", status=" + status +
                ", sign='" + sign + '\'' +
                ", phone='" + phone + '\'' +
                ", mobile='" + mobile + '\'' +
                ", photo='" + photo + '\'' +
                ", thumb='" + thumb + '\'' +
                '}';
    }
}
