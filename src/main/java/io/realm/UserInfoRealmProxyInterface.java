/*
 * Declares getter and setter pairs for two string fields: user id and user JSON data.
 */
package io.realm;

public interface UserInfoRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$userJsonData();
    public void realmSet$userJsonData(String value);
}
