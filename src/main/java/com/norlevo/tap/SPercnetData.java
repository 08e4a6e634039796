package com.norlevo.tap;

//the patch progress as the native patch library hands it over (patcher.getStructArray); no Java code reads its members
public class SPercnetData {
}
