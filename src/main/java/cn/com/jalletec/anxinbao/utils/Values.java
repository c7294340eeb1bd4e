/*
 * Static holders for the logged-in user's data and fixed settings, shared by the whole process and
 * lost when the process ends.
 */
package cn.com.jalletec.anxinbao.utils;

/**
 * 全局数据：登录后的用户信息，以及证书机构和列表分页用到的常量
 */
public class Values {
    public static String userID;
    public static String userName;
    public static String companyName;
    public static String post;
    public static String idCard;
    public static String idCardFrontSide;
    public static String idCardBackSide;
    /**
     * Stored as an int, unlike the string fields, and 0 until assigned.
     */
    public static int faceAuth;
    public static String phone;
    public static String phonenumber;
    public static String userType;
    public static String keyCertSerial;
    /** 手机盾证书PIN码的加盐摘要（FileUtil.pinDigest），设置后保存在数据文件的 "pin" 中 */
    public static String pin = "";
    public static String p10Value;
    public static String writeId;
    public static String facePic;
    public static String accessToken = "";
    /** 证书机构的应用编码与密码 */
    public static String application_code = "1001";
    public static String password = "123456";
    /** 每页条数 */
    public static int pageSize = 10;
    /**
     * A separate setting from pageSize, even though both start at the same value.
     */
    public static int msgNo = 10;
}
