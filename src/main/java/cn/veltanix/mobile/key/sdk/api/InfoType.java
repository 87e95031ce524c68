package cn.veltanix.mobile.key.sdk.api;

/**
 * 签名结果中要读取的信息类型
 */
public enum InfoType {
	// 原文
	TYPE_ORIGINAL,
	// 签名值
	TYPE_SIGNVALUE,
	// 签章图片
	TYPE_IMAGE,
	// 证书
	TYPE_CERT
}
