package com.tencent.ysdk.module.pay;

/**
 * Stand-in for YSDK's recharge answer: ret 0 and payState 0 mean paid.
 */
public class PayRet {
	public int ret = -1;
	public int flag;
	public int payState = -1;
	public int realSaveNum;
	public int payChannel;
	public int provideState;
	public String extendInfo = "";

	@Override
	public String toString() {
		return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", realSaveNum=" + realSaveNum
				+ ", payChannel=" + payChannel + ", provideState=" + provideState + ", extendInfo=" + extendInfo + "}";
	}
}
