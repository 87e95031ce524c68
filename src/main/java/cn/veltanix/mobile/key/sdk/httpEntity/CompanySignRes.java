/*
 * Public-field holder for two strings, accToken and stampResult, with no logic.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class CompanySignRes {

    public String accToken;

    public String stampResult;
}
