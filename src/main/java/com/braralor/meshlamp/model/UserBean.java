package com.braralor.meshlamp.model;

/**
 * Account data for one user; every field starts null until filled.
 */
public class UserBean {
    public String userAccount;  //用户账号
    public String userPassword; //用户密码
    public String userIconPath; //用户头像图片路径
    public String recentlyMesh; //用户最近一次登录的mesh
    public String userMeshTable; //用户存储的mesh数据的表
    public String userNickName; //用户昵称
    public String userCountryCode; //用户区号
    public String userCountry; //用户所属的国家名称
}
