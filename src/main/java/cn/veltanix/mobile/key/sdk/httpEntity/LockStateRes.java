/*
 * Public-field holder for a lock state and a remaining time, both kept as strings.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class LockStateRes {

    public String lockState;

    public String remainTime;
}
