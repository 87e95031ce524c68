/*
 * Unit signature settings built from a server rule id. The constructor makes a new SignRule whose
 * kind becomes "3" and whose Tid is set to that id. IsTSS starts true, and Image and AppName stay
 * null here.
 */
package cn.veltanix.sign.android.api.sign;

import com.google.gson.annotations.Expose;

public class UnitSignConfig {

	@Expose
	private SignRule SignRule;

	@Expose
	private String Image;

	@Expose
	private String AppName;

	@Expose
	private boolean IsTSS = true;

	public UnitSignConfig(String severConfigRuleId) {
		if ((severConfigRuleId == null) || ("".equals(severConfigRuleId)))
			throw new IllegalArgumentException("UnitSignConfig constructor parameter invalid");
		SignRule = new SignRule();
		SignRule.setServerConfigRule(new SignRule.SeverConfigRule(severConfigRuleId));
	}
}
