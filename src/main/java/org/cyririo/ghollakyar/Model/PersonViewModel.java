/*
 * A mutable person record filled through public fields. Sex and Married are booleans and
 * PreNameId, PostNameId and BranchId are int ids. BirthDate is a plain String, so no date parsing
 * happens here.
 */
package org.cyririo.ghollakyar.Model;

public class PersonViewModel {
    public long PersonId;
    public int PreNameId;
    public String Name;
    public String Family;
    public String IdCertNo;
    public String NationalCode;
    public boolean Sex;
    public int PostNameId;
    public String BirthDate;
    public String FatherName;
    public String Job;
    public boolean Married;
    public String Comment;
    public String Tell;
    public String Mobile;
    public String Mobile2;
    public String HomeTell;
    public String OfficeTell;
    public String Fax;
    public String Address;
    public String HomeAddr;
    public String OfficeAddr;
    public int BranchId;
}
