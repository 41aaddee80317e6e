/*
 * Holds the data for one row in the module list. The constructor sets the name, package name,
 * image resource id and the entry's index in its source lists. URLs, info text and the install
 * flag are filled in later through setters. MainActivity builds these entries from its built-in
 * arrays and from a Firestore document, and ListAdapter2 reads them to draw each row.
 */
package com.quaveren.nicelock3.downloadercompanion;

public class AppDB {
    String name, packagename, classname, defaulturl, downloadurl, infoText, drawableURL;
    /**
     * casePosition is the entry's index in the list it was built from, and CheckforUpdates uses it
     * to pick the remote version for this entry.
     */
    int image, casePosition;
    boolean subscribeStatus;
    /**
     * ListAdapter2 reads this field directly as well as through its getter.
     */
    boolean install_status;
    public AppDB(String name, String packagename, int image, int casePosition){

        this.name=name;
        this.packagename=packagename;
        this.image=image;
        this.casePosition=casePosition;
    }

    public String getPackageName(){return this.packagename;}
    public String getName(){return this.name;}
    public String getClassname(){return this.classname;}
    public String getDefaulturl(){return this.defaulturl;}
    public void setDownloadurl(String str){this.downloadurl=str;}
    public void setDefaulturl(String str){this.defaulturl=str;}
    public String getDownloadurl(){return this.downloadurl;}
    public void setInstall_status(boolean status){this.install_status=status;}
    boolean getInstall_status(){return this.install_status;}
    int getImage(){return this.image;}
    public void setImage(int img){this.image=img;}
    int getCasePosition(){return this.casePosition;}
    public void setInfoText(String infotext){this.infoText=infotext;}
    public void setDrawableURL(String url){this.drawableURL=url;}
    public String getDrawableURL(){return this.drawableURL;}
    public String getInfoText(){return this.infoText;}
    public boolean getSubscribeStatus(){return this.subscribeStatus;}
    public void setSubscribeStatus(boolean status){this.subscribeStatus=status;}


}
