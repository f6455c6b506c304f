/*
 * Mutable holder for five string values, built empty through the no-argument constructor and
 * filled one field at a time with the setters, then read back through matching getters; there is
 * no validation, so any field may stay null.
 */
package com.k168.futurenetwork.model;

public class ContentModel {

	 private  String SUMMARY;
     private  String URL;
     private  String THEME_PIC;
     private  String TITLE;
     private  String MENU_ID;
	public ContentModel(){
			
		}

    public String getSUMMARY() {
        return SUMMARY;
     }

    public void setSUMMARY(String SUMMARY) {
         this.SUMMARY = SUMMARY;
     }

    public String getURL() {
        return URL;
     }

    public void setURL(String URL) {
         this.URL = URL;
     }

    public String getTHEME_PIC() {
        return THEME_PIC;
     }

    public void setTHEME_PIC(String THEME_PIC) {
         this.THEME_PIC = THEME_PIC;
     }

    public String getTITLE() {
        return TITLE;
     }

    public void setTITLE(String TITLE) {
         this.TITLE = TITLE;
     }

    public String getMENU_ID() {
        return MENU_ID;
     }

    public void setMENU_ID(String MENU_ID) {
         this.MENU_ID = MENU_ID;
     }
}
