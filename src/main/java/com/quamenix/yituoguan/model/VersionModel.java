/*
 * Holds version information as four plain strings: a version number, a download address, an update
 * description and a customer-service entry. Each field has a getter and a setter that store and
 * return the reference unchanged, with no validation or conversion, and each field stays null
 * until its setter runs.
 */
package com.quamenix.yituoguan.model;

@SuppressWarnings("unused")
public class VersionModel {

    /**
     * 版本号
     */
    private String version_number;
    /**
     * 下载地址
     */
    private String version_address;
    /**
     * 更新描述
     */
    private String version_description;
    /**
     * 客服
     */
    private String customer_service;

    public String getVersion_number() {
        return version_number;
    }

    public void setVersion_number(String version_number) {
        this.version_number = version_number;
    }

    public String getVersion_address() {
        return version_address;
    }

    public void setVersion_address(String version_address) {
        this.version_address = version_address;
    }

    public String getVersion_description() {
        return version_description;
    }

    public void setVersion_description(String version_description) {
        this.version_description = version_description;
    }

    public String getCustomer_service() {
        return customer_service;
    }

    public void setCustomer_service(String customer_service) {
        this.customer_service = customer_service;
    }
}
