/*
 * A mutable record with only public fields and the default constructor, so callers fill it field
 * by field. EshterakGhabzId, EshterakId and PersonId are long and the other ids are int.
 * StreetRadif is a double, and every date is a String, so no date parsing or checking happens
 * here.
 */
package org.cyririo.ghollakyar.Model;

public class EshterakGhabzViewModel {
    public long EshterakGhabzId;
    public long EshterakId;
    public long PersonId;
    public int MamorId;
    public int Year;
    public int MonthTypeId;
    public int Radif;
    public String GhabzTypeName;
    public String MonthTypeName;
    public int GhabzTypeId;
    public String MamorFullName;
    public String Name;
    public String Family;
    public long Amount;
    public int StreetId;
    public double StreetRadif;
    public String StreetName;
    public String Address;
    public String Babat;
    public String Date;
    public String Tell;
    public String Mobile;
    public int EshterakGhabzStateId;
    public String EshterakGhabzStateName;
    public String EbtalDate;
    public int PardakhtTypeId;
    public String PardakhtTypeName;
    public String VosoolDate;
    public String VosoolKonandeh;
    public String Cmnt;
}
