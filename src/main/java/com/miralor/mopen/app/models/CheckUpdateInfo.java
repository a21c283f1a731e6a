/*
 * Plain bean for the result of an update check: force and silent flags, an md5 string, a note, a
 * size, a download url, a version code and a version name. Each field has a plain get and set
 * pair, and the boolean getters use the get prefix rather than is.
 */
package com.miralor.mopen.app.models;

public class CheckUpdateInfo {
    private boolean force;
    private String md5;
    private String note;
    private boolean silent;
    private int size;
    private String url;
    private int vcode;
    private String vname;

    /**
     * Setters here return void, unlike CacheModel's, so they cannot be chained.
     */
    public void setForce(boolean force){
        this.force = force;
    }
    public boolean getForce(){
        return this.force;
    }

    public void setMd5(String md5){
        this.md5 = md5;
    }
    public String getMd5(){
        return this.md5;
    }

    public void setNote(String note){
        this.note = note;
    }
    public String getNote(){
        return this.note;
    }

    public void setSilent(boolean silent){
        this.silent = silent;
    }
    public boolean getSilent(){
        return this.silent;
    }

    public void setSize(int size){
        this.size = size;
    }
    public int getSize(){
        return this.size;
    }

    public void setUrl(String url){
        this.url = url;
    }
    public String getUrl(){
        return this.url;
    }

    public void setVcode(int vcode){
        this.vcode = vcode;
    }
    public int getVcode(){
        return this.vcode;
    }

    public void setVname(String vname){
        this.vname = vname;
    }
    public String getVname(){
        return this.vname;
    }
}
