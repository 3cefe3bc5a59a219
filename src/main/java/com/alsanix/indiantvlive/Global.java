/*
 * Holds process-wide settings shared by the activities. channel_link and getversioncode are passed
 * through Decrypter before use as request URLs. The ad section ids and the update link start as
 * defaults and are replaced from the server's version reply.
 */
package com.alsanix.indiantvlive;

public class Global {
	public static boolean networkInfo=false;
	public static String ad_sectionid_bottom = "YOUR_AD_SECTION_ID_BOTTOM";
	public static String ad_sectionid_top = "YOUR_AD_SECTION_ID_TOP";
	public static String ad_sectionid_f = "YOUR_AD_SECTION_ID_F";
	public static boolean registered=false;
	public static String updatelink = "";
	
	public static String channel_link ="QSuXEd8hUi9r++FevvoWVRLC03NMRWmKRS8yl0RlFW/AuTsU5jVp4RbwD2+ncrELpUpTDuAPuZTKUZoWFXHGqOYo6HprCyBp";
	public static String getversioncode ="QSuXEd8hUi9r++FevvoWVRLC03NMRWmKRS8yl0RlFW/AuTsU5jVp4RbwD2+ncrELsBqTo7LZ7VBljPKFe91EcCOBOaqjRnsX";
	public static String addBrokenLink ="QSuXEd8hUi9r++FevvoWVRLC03NMRWmKRS8yl0RlFW/AuTsU5jVp4RbwD2+ncrELTHzbH4e7aM+eDPbqcA18IJvWE+Aty92I";
}
