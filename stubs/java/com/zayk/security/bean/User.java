// Stand-in for the phone-shield SDK's certificate-request subject bean.
package com.zayk.security.bean;

/** Subject of a certificate request: C=countryName, ST=province, L=city, O=userOrg, OU=unitName, CN=userName. */
public class User {
    private String countryName, province, city, userOrg, unitName, userName;

    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getUserOrg() { return userOrg; }
    public void setUserOrg(String userOrg) { this.userOrg = userOrg; }
    public String getUnitName() { return unitName; }
    public void setUnitName(String unitName) { this.unitName = unitName; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
