// Stand-in for OkGo's CacheMode (the OkGo HTTP library is not served here); only NO_CACHE is used.
package cn.veltanix.okgo.cache;

public enum CacheMode {
	NO_CACHE
}
