/*
 * Plain mutable holder for one user's profile, where every field is a string and starts empty.
 */
package cn.valdafen.edm2.bean;

/**
 * 用户资料，由 GetUserInfo 应答填写。
 */
public class UserInfo {
    /**
     * Setters store whatever they receive, including null, so the empty defaults hold only until a
     * setter is called.
     */
    private String userID = "";
    private String nickName = "";
    private String sex = "";
    private String tel = "";
    private String email = "";
    private String adress = "";
    private String userImg = "";

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }
}
