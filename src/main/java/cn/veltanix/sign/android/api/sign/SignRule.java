/*
 * Describes where a signature goes, using one of three kinds recorded in RuleType: "1" for a
 * keyword rule, "2" for a coordinate box and "3" for a server-side rule named by Tid. The public
 * setters choose the kind. The protected set...IfExists methods later fill in the signature size,
 * and they act only when the recorded kind matches. Each setter overwrites RuleType, so the last
 * one called decides the kind while rule objects set earlier stay attached.
 */
package cn.veltanix.sign.android.api.sign;

import com.google.gson.annotations.Expose;
import cn.veltanix.sign.android.api.permission.PermissionManager;

public class SignRule {

	@Expose
	private String RuleType;

	protected String getRuleType() {
		return RuleType;
	}

	@Expose
	private KWRule kwRule;

	@Expose
	private XYZRule xyzRule;

	@Expose
	private String Tid;

	/**
	 * RuleType must already have been set by a setter; while it is still null, equals throws
	 * NullPointerException. Only the size is written here, taken as given in width and height.
	 */
	protected void setKWImageIfExists(PermissionManager permissionManager, int width, int height) {
		if ((RuleType.equals("1")) && (kwRule != null)) {
			kwRule.XOffset = kwRule.XOffset;
			kwRule.YOffset = kwRule.YOffset;
			kwRule.SigWidth = width;
			kwRule.SigHeight = height;
		}
	}

	/**
	 * Grows the box right and downward from its left/top corner by the scaled size, so Bottom ends
	 * up below Top. For example, Left 100 and Top 500 with a scaled width of 120 and height of 60
	 * give Right 220 and Bottom 440.
	 */
	protected void setXYZIfExists(PermissionManager permissionManager, int width, int height) {
		if ((RuleType.equals("2")) && (xyzRule != null)) {
			xyzRule.Left = xyzRule.Left;
			xyzRule.Top = xyzRule.Top;
			xyzRule.Right = xyzRule.Left + permissionManager.scale(width);
			xyzRule.Bottom = xyzRule.Top - permissionManager.scale(height);
		}
	}

	protected void setServerConfigRule(SeverConfigRule rule) {
		if (rule == null)
			return;
		RuleType = "3";
		Tid = rule.severRuleId;
	}

	public void setKWRule(KWRule kwRule) {
		if (kwRule == null)
			return;
		RuleType = "1";
		this.kwRule = kwRule;
	}

	public void setXYZRule(XYZRule xyzRule) {
		if (xyzRule == null)
			return;
		RuleType = "2";
		this.xyzRule = xyzRule;
	}

	public static class KWRule extends SignRule {

		@Expose
		private String KW;

		@Expose
		private float XOffset = 0.0F;

		@Expose
		private float YOffset = 0.0F;

		@Expose
		private int SigWidth;

		@Expose
		private int SigHeight;

		@Expose
		private int KWIndex = 0;

		public KWRule(String KW, int XOffset, int YOffset, int KWIndex) {
			if ((KW == null) || (KW.length() == 0))
				throw new IllegalArgumentException("KWRule constructor parameter invalid");
			this.KW = KW;
			this.XOffset = XOffset;
			this.YOffset = YOffset;
			this.KWIndex = KWIndex;
		}
	}

	public static class XYZRule extends SignRule {
		@Expose
		private float Left = 0.0F;
		@Expose
		private float Top = 0.0F;
		@Expose
		private float Right = 0.0F;
		@Expose
		private float Bottom = 0.0F;

		@Expose
		private int Pageno = 1;

		/**
		 * Each coordinate must lie in 0..842 inclusive. Both the height Top - Bottom and the width
		 * Right - Left must lie in 25..350, so Left 100 with Right 120 gives a width of 20 and is
		 * rejected. Pageno is not checked.
		 */
		public XYZRule(float Left, float Top, float Right, float Bottom, int Pageno) {
			if ((Bottom < 0.0F) || (Bottom > 842.0F) || (Left < 0.0F) || (Left > 842.0F) || (Top < 0.0F) || (Top > 842.0F) || (Right < 0.0F) || (Right > 842.0F))
				throw new IllegalArgumentException("XYZRule constructor parameter invalid");
			if ((Top - Bottom < 25.0F) || (Right - Left < 25.0F))
				throw new IllegalArgumentException("XYZRule coordinate  must between 25-350");
			if ((Top - Bottom > 350.0F) || (Right - Left > 350.0F))
				throw new IllegalArgumentException("XYZRule coordinate  must between 25-350");
			this.Left = Left;
			this.Top = Top;
			this.Right = Right;
			this.Bottom = Bottom;
			this.Pageno = Pageno;
		}
	}

	public static class SeverConfigRule extends SignRule {
		private String severRuleId;

		public SeverConfigRule(String severConfigRuleId) {
			if ((severConfigRuleId == null) || (severConfigRuleId.length() == 0))
				throw new IllegalArgumentException("SeverConfigRule constructor parameter invalid");
			severRuleId = severConfigRuleId;
		}
	}
}
