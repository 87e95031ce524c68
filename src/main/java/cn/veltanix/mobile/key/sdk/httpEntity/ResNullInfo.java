/*
 * Empty class with no fields, so it carries no response data.
 */
package cn.veltanix.mobile.key.sdk.httpEntity;

public class ResNullInfo {
}
