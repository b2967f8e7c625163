package com.company.NetSDK;

/** Stand-in for the device SDK's encode config ("Encode", per video channel). */
public class CFG_ENCODE_INFO implements java.io.Serializable {
	public CFG_VIDEOENC_OPT[] stuMainStream = { new CFG_VIDEOENC_OPT() };
	public CFG_VIDEOENC_OPT[] stuExtraStream = { new CFG_VIDEOENC_OPT() };
}
