package com.norlevo.tap;

//the patch progress as the native patch library fills it in (patcher.getStructArray)
public class SPercnetData {
	public int mPercent = 0 ;
	public String mInfo = "" ;
}
