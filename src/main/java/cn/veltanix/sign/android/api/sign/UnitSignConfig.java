package cn.veltanix.sign.android.api.sign;

import cn.veltanix.sign.android.json.annotation.FieldMapping;

/**
 * Only the server-configured rule can be built here, and IsTSS defaults to true.
 */
public class UnitSignConfig {

	@FieldMapping
	private SignRule SignRule;

	@FieldMapping
	private String Image;

	@FieldMapping
	private String AppName;

	@FieldMapping
	private boolean IsTSS = true;

	public UnitSignConfig(String severConfigRuleId) {
		if ((severConfigRuleId == null) || ("".equals(severConfigRuleId)))
			throw new IllegalArgumentException("UnitSignConfig constructor parameter invalid");
		// The wrapper SignRule takes RuleType "3" and the Tid from the server rule.
		SignRule = new SignRule();
		SignRule.setServerConfigRule(new SignRule.SeverConfigRule(severConfigRuleId));
	}
}
