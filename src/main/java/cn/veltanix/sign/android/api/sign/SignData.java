/*
 * Mutable container for one sign request. Its getters return the stored values directly, so
 * callers add unit and user signatures to the lists themselves. clear resets every field and
 * empties both lists, so one instance can be reused for the next request.
 */
package cn.veltanix.sign.android.api.sign;

import java.security.PublicKey;
import java.util.ArrayList;

/**
 * What one sign request carries: channel (business key), original, server public key, and the
 * unit and user signature configs.
 */
public class SignData {
	private String channel;
	private OriginalConfig originalData;
	private PublicKey publicKey;
	private String publicKeyString;
	private final ArrayList<UnitSignConfig> unitSigns = new ArrayList<UnitSignConfig>();
	/**
	 * User signatures are held as SignRecord, the base class of UserSignConfig, so any SignRecord
	 * subtype can be stored here.
	 */
	private final ArrayList<SignRecord> userSigns = new ArrayList<SignRecord>();

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public OriginalConfig getOriginalData() {
		return originalData;
	}

	public void setOriginalData(OriginalConfig originalData) {
		this.originalData = originalData;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setPublicKeyString(String publicKeyString) {
		this.publicKeyString = publicKeyString;
	}

	/**
	 * Returns the live list rather than a copy; additions made through it change this SignData.
	 */
	public ArrayList<UnitSignConfig> getUnitSigns() {
		return unitSigns;
	}

	public ArrayList<SignRecord> getUserSigns() {
		return userSigns;
	}

	/**
	 * The lists are emptied rather than replaced, so list references taken earlier from the
	 * getters stay attached and see the empty lists.
	 */
	public void clear() {
		channel = null;
		originalData = null;
		publicKey = null;
		publicKeyString = null;
		unitSigns.clear();
		userSigns.clear();
	}
}
