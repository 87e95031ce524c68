/*
 * Public-field holder for accToken and stampResult strings, the same shape as CompanySignRes.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class UserSignRes {

    public String accToken;

    public String stampResult;
}
